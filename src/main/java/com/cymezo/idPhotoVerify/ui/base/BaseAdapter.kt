/*
 * Base for RecyclerView adapters that show list with one row layout: subclasses supply layoutResId
 * and bindHolder, and onBindViewHolder wires each row's tap to listener before delegating the
 * binding.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over one row layout; a tap on a row calls the item click listener with its
 * position.
 */
abstract class BaseAdapter<T>(val context: Context, var list: List<T>) : RecyclerView.Adapter<BaseAdapter.Holder>() {

    abstract val layoutResId: Int

    var listener: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(context).inflate(layoutResId, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // listener is read when the row is tapped, not when it is bound, so one set later still
        // applies; the position is the one captured at bind time.
        holder.itemView.setOnClickListener { listener?.invoke(position) }
        bindHolder(holder, position)
    }

    abstract fun bindHolder(viewHolder: Holder, position: Int)

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
