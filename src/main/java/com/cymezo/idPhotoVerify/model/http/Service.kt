package com.cymezo.idPhotoVerify.model.http

/** answer is the address of the page that answers the question. */
class Faq(val question: String, val answer: String) {
    /**
     * This is an alias and returns the answer itself.
     */
    val jumpUrl: String
        get() = answer
}

class FaqResult(val result: List<Faq>?) : BaseResponse()

class Feedback(val content: String, val contact: String) {
    /**
     * Filled after construction. Gson still sends it, as [] when it is empty.
     */
    val images = mutableListOf<String>()
}

/** The recharge offers, in fen. */
class PaidOfferRequest(val result: List<Int>?) : BaseResponse()

class PayOffRequest(val orderId: String, val fee: Int) : BaseResponse()

/**
 * Gson sends type and value under these names.
 */
class PurseOrderRespon(val type: String, val value: String)

/** A wallet log row: fee in fen, negative when spent; payment_time in seconds. */
class PurseRespon(val name: String, val fee: Int, val payment_time: Long)
