/*
 * Stand-in for the product's server, which cannot be had. It serves the API the app calls, on
 * loopback, through MockWebServer, and does the work for real on what it is sent: uploads are
 * stored, photos are checked against the spec and recoloured or cut out by their background,
 * user keys, serial numbers and orders are made and kept. Its catalogue and FAQs are in
 * stubs/server/data. Billing is not rebuilt: an order is paid only when a test calls markPaid.
 */
package com.cymezo.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlin.math.abs

class StubServer {
    /** What a serial number was made of. */
    class Made(val name: String, val specId: Int, val fee: Int, val urls: List<String>)

    class OrderRow(
            @Transient val user: String,
            val orderId: String,
            val specName: String,
            val specId: Int,
            val serialNumber: String,
            val backNumber: Int,
            var orderState: Boolean,
            var outTime: Long,
            val createTime: Long,
            val fee: Int,
            val url: List<String>) {
        val chosen = false
    }

    private val gson = Gson()
    private val server = MockWebServer()
    private val counter = AtomicInteger(1000)
    /** The catalogue it serves; a test may change it. */
    val catalogue: JsonObject = gson.fromJson(read("catalogue.json"), JsonObject::class.java)
    private val users = mutableSetOf<String>()
    private val uploads = HashMap<String, ByteArray>()
    private val files = HashMap<String, ByteArray>()
    private val made = HashMap<String, Made>()
    val orders = CopyOnWriteArrayList<OrderRow>()
    val feedbacks = CopyOnWriteArrayList<JsonObject>()
    val walletLog = CopyOnWriteArrayList<Map<String, Any>>()

    /** The FAQs the server answers; a test may empty them. */
    var faqs: JsonArray = gson.fromJson(read("faqs.json"), JsonArray::class.java)

    /** While set, every connection is dropped, as when the network is down. */
    @Volatile
    var failing = false

    /** The base URL of the API, for the app's apiBaseUrl setting. */
    lateinit var base: String
        private set

    fun start(): StubServer {
        System.setProperty("java.awt.headless", "true")
        java.util.logging.Logger.getLogger(MockWebServer::class.java.name).level = java.util.logging.Level.WARNING
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = if (failing) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                    else synchronized(this@StubServer) { handle(request) }

            override fun peek(): MockResponse = if (failing) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else super.peek()
        })
        server.start()
        base = server.url("/api/").toString()
        return this
    }

    fun shutdown() = server.shutdown()

    /** How many requests reached the server. */
    val requestCount: Int
        get() = server.requestCount

    /** Billing stand-in: marks an order paid, and a recharge as money in the wallet. */
    @Synchronized
    fun markPaid(orderId: String) {
        val order = orders.first { it.orderId == orderId }
        order.orderState = true
        order.outTime = System.currentTimeMillis() / 1000 + 30 * 24 * 3600
        if (order.specId == RECHARGE) walletLog.add(mapOf("name" to order.specName, "fee" to order.fee, "payment_time" to System.currentTimeMillis() / 1000))
    }

    @Synchronized
    fun addOrder(user: String, name: String, paid: Boolean, fee: Int = 990): OrderRow {
        val image = solid(30, 40, 0x4488CC)
        val url = store("order${counter.incrementAndGet()}.png", image)
        val row = OrderRow(user, "O${counter.incrementAndGet()}", name, 101, "S${counter.incrementAndGet()}", 0, paid,
                if (paid) System.currentTimeMillis() / 1000 + 3600 else 0, System.currentTimeMillis() / 1000, fee, listOf(url))
        orders.add(row)
        return row
    }

    @Synchronized
    fun newUser(): String = "U${counter.incrementAndGet()}".also { users.add(it) }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath().removePrefix("/api/")
        val query = { name: String -> url.queryParameter(name) ?: "" }
        when {
            path == "user/key" -> return json(mapOf("code" to 200, "userKey" to newUser()))
            path.startsWith("oss/") && request.method == "PUT" -> {
                uploads[path.removePrefix("oss/")] = request.body.readByteArray()
                return MockResponse()
            }
            path.startsWith("files/") -> return files[path.removePrefix("files/")]
                    ?.let { MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(it)) }
                    ?: MockResponse().setResponseCode(404)
            path == "print/page" -> return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h1>冲印</h1><p>${url.queryParameterValues("serialNumber")}</p></body></html>")
        }
        val user = request.getHeader("User-Key")
        if (user == null) return json(mapOf("code" to 408, "msg" to "缺少用户标识"))
        if (user !in users) return json(mapOf("code" to 423, "msg" to "用户标识已失效"))
        val body = { type: Class<*> -> gson.fromJson(request.body.readUtf8(), type) }
        return json(when (path) {
            "home" -> ok("ads" to emptyList<Any>(), "specs" to catalogue.getAsJsonArray("home").map { spec(it.asInt) })
            "price" -> ok("single" to price("single"), "multi" to price("multi"), "marry" to price("marry"))
            "spec/groups" -> ok("result" to catalogue.getAsJsonArray("groups").map { group ->
                mapOf("name" to group.asJsonObject["name"].asString, "specs_info" to group.asJsonObject.getAsJsonArray("specs").map { params1(it.asInt) })
            })
            "spec/figures" -> ok("result" to specs().filter { it["specId"].asInt > 10000 }.map {
                mapOf("spec_id" to it["specId"].asInt, "name" to it["specName"].asString, "is_print" to it["isPrint"].asBoolean)
            })
            "spec/marry" -> ok("data" to mapOf("spec" to specRow(9999).let { mapOf("pxString" to px(it), "mmString" to mm(it)) }))
            "spec" -> ok("result" to spec(query("specId").toInt()))
            "spec/search" -> ok("result" to specs().filter { it["specName"].asString.contains(query("name")) }.map { params1(it["specId"].asInt) })
            "oss/params" -> "K${counter.incrementAndGet()}".let { ok("url" to "${base}oss/$it", "key" to it) }
            "photo/check" -> check(query("specId").toInt(), upload(query("imageKey")))
            "background/change" -> changeBackground(upload(query("imageKey")))
            "figure/cutout" -> cutout(upload(query("imageKey")))
            "figure/order" -> figureOrder(body(JsonObject::class.java) as JsonObject)
            "marry/photo" -> marryPhoto(upload(query("imageKey")))
            "marry/order" -> marryOrder(body(JsonObject::class.java) as JsonObject)
            "print/info" -> ok("url" to "${base}print/page")
            "order/confirm" -> confirm(user, body(JsonObject::class.java) as JsonObject)
            "order/pay" -> payParams(query("orderId"))
            "orders" -> ok("result" to orders.filter { it.user == user && it.specId != RECHARGE }.sortedByDescending { it.createTime })
            "order" -> ok("result" to orders.first { it.orderId == query("orderId") })
            "orders/delete" -> query("orderIds").split(",").let { ids -> orders.removeIf { it.user == user && it.orderId in ids }; ok() }
            "faqs" -> ok("result" to faqs)
            "feedback" -> ok().also { feedbacks.add(body(JsonObject::class.java) as JsonObject) }
            "purse/offers" -> ok("result" to catalogue["offers"])
            "purse/order" -> recharge(user, body(JsonObject::class.java) as JsonObject)
            "purse/log" -> ok("result" to walletLog)
            else -> mapOf("code" to 404, "msg" to "没有这个接口：$path")
        })
    }

    private fun ok(vararg values: Pair<String, Any?>) = mutableMapOf<String, Any?>("code" to 200).apply { putAll(values) }

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun specs() = catalogue.getAsJsonArray("specs").map { it.asJsonObject }

    private fun specRow(specId: Int) = specs().first { it["specId"].asInt == specId }

    private fun ints(spec: JsonObject, name: String) = spec.getAsJsonArray(name)?.map { it.asInt }

    private fun px(spec: JsonObject) = ints(spec, "px")!!.joinToString("x") + "px"

    private fun mm(spec: JsonObject) = ints(spec, "mm")!!.joinToString("x") + "mm"

    private fun colors(spec: JsonObject) = spec.getAsJsonArray("colors").map { catalogue.getAsJsonObject("colors")[it.asString] }

    /** A catalogue entry as the spec lists show it. */
    private fun params1(specId: Int) = specRow(specId).let {
        mapOf("specId" to specId, "specName" to it["specName"].asString, "backgroundColor" to colors(it),
                "fileSize" to ints(it, "fileSize")?.map { kb -> "${kb}KB" }, "photoFormat" to it["format"].asString, "ppi" to "300",
                "isPrint" to it["isPrint"].asBoolean, "mmSize" to ints(it, "mm")?.map { n -> "$n" }, "pxSize" to ints(it, "px")?.map { n -> "$n" })
    }

    /** A spec in full, as its info screen shows it. */
    private fun spec(specId: Int) = specRow(specId).let {
        mapOf("photoParams" to mapOf("specId" to specId, "specName" to it["specName"].asString, "isPrint" to it["isPrint"].asBoolean,
                "can_custom_text" to it["customText"].asBoolean, "backgroundColor" to colors(it), "format" to it["format"].asString),
                "faceParams" to catalogue["faceParams"], "fileSizeString" to (ints(it, "fileSize")?.joinToString("~", postfix = "KB") ?: ""),
                "pxString" to px(it), "mmString" to mm(it))
    }

    private fun upload(key: String) = uploads[key] ?: throw IllegalArgumentException("no upload $key")

    /** Checks an uploaded photo's pixel size, file size and format against the spec. */
    private fun check(specId: Int, bytes: ByteArray): Map<String, Any?> {
        val spec = specRow(specId)
        val image = ImageIO.read(bytes.inputStream())
        val (width, height) = ints(spec, "px")!!
        val pxOk = image.width == width && image.height == height
        val format = if (bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()) "png" else if (bytes[0] == 0xFF.toByte()) "jpg" else "?"
        val formatOk = spec["format"].asString.equals(format, true)
        val range = ints(spec, "fileSize")
        val kb = bytes.size / 1024.0
        val sizeOk = range?.let { kb >= it[0] && kb <= it[1] }
        val lines = listOfNotNull("像素尺寸：${image.width}x${image.height}px，要求${px(spec)}",
                range?.let { "文件大小：%.1fKB，要求%d~%dKB".format(kb, it[0], it[1]) }, "文件格式：$format，要求${spec["format"].asString}")
        return ok("check" to (pxOk && formatOk && sizeOk != false), "specResult" to lines,
                "photoCheck" to mapOf("pxAndMm" to pxOk, "fileSize" to sizeOk, "photoFormat" to formatOk))
    }

    /** True where a pixel is close to the colour of the top-left corner, taken as the background. */
    private fun background(image: BufferedImage): (Int, Int) -> Boolean {
        val corner = image.getRGB(0, 0)
        return { x, y ->
            val p = image.getRGB(x, y)
            (0..2).sumOf { abs((p shr (it * 8) and 0xFF) - (corner shr (it * 8) and 0xFF)) } < 60
        }
    }

    /** The photo with its background replaced by a backdrop that runs from start (top) to end (bottom). */
    private fun recolour(image: BufferedImage, start: Int, end: Int?): BufferedImage {
        val isBackground = background(image)
        val result = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until image.height) {
            val colour = if (end == null) 0 else blend(start, end, y / maxOf(1, image.height - 1).toFloat())
            for (x in 0 until image.width) {
                result.setRGB(x, y, if (isBackground(x, y)) colour else image.getRGB(x, y) or OPAQUE)
            }
        }
        return result
    }

    private fun blend(start: Int, end: Int, t: Float) = OPAQUE or (0..2).sumOf {
        val a = start shr (it * 8) and 0xFF
        val b = end shr (it * 8) and 0xFF
        (a + ((b - a) * t).toInt()) shl (it * 8)
    }

    private fun changeBackground(bytes: ByteArray): Map<String, Any?> {
        val image = ImageIO.read(bytes.inputStream())
        val serial = "S${counter.incrementAndGet()}"
        val urls = catalogue.getAsJsonArray("changeBackdrops").mapIndexed { i, it ->
            store("${serial}_$i.png", recolour(image, it.asJsonObject["start"].asInt, it.asJsonObject["end"].asInt))
        }
        made[serial] = Made("换背景证件照", -1, price("single"), urls)
        return ok("serialNumber" to serial, "fileNameList" to urls)
    }

    /** The figure with a transparent background, and one plain image per backdrop colour. */
    private fun cutout(bytes: ByteArray): Map<String, Any?> {
        val id = counter.incrementAndGet()
        val cut = store("cut$id.png", recolour(ImageIO.read(bytes.inputStream()), 0, null))
        val backdrops = catalogue.getAsJsonObject("colors").entrySet().map { (name, colour) ->
            mapOf("name" to colour.asJsonObject["colorName"].asString, "url" to store("back${id}_$name.png", solid(8, 8, colour.asJsonObject["start"].asInt)))
        }
        return ok("cutout" to cut, "result" to backdrops)
    }

    private fun figureOrder(request: JsonObject): Map<String, Any?> {
        val spec = specRow(request["specId"].asString.toInt())
        val image = ImageIO.read(upload(request["imageKey"].asString).inputStream())
        val all = request["backNumber"].asInt == -1
        val colours = colors(spec).map { it.asJsonObject["start"].asInt }
        val chosen = if (all) colours else listOf(colours[request["backNumber"].asInt])
        val serial = "S${counter.incrementAndGet()}"
        val urls = chosen.mapIndexed { i, colour -> store("${serial}_$i.png", recolour(image, colour, colour)) }
        made[serial] = Made(spec["specName"].asString, spec["specId"].asInt, price(if (all) "multi" else "single"), urls)
        return ok("result" to mapOf("serialNumber" to serial, "url" to urls))
    }

    private fun marryPhoto(bytes: ByteArray): Map<String, Any?> {
        val task = "T${counter.incrementAndGet()}"
        return ok("taskid" to task, "url" to store("$task.png", recolour(ImageIO.read(bytes.inputStream()), 0xD32F2F, 0xD32F2F)))
    }

    private fun marryOrder(request: JsonObject): Map<String, Any?> {
        val task = request["taskid"].asString
        if ("$task.png" !in files) return mapOf("code" to 404, "msg" to "任务不存在")
        val serial = "S${counter.incrementAndGet()}"
        val urls = listOf("${base}files/$task.png")
        made[serial] = Made("结婚照", 9999, price("marry"), urls)
        return ok("result" to mapOf("serialNumber" to serial, "url" to urls))
    }

    private fun confirm(user: String, request: JsonObject): Map<String, Any?> {
        val serial = request["serialNumber"].asString
        val what = made[serial] ?: return mapOf("code" to 404, "msg" to "编号不存在")
        val back = request["backNumber"].asInt
        val urls = if (what.specId == -1 && back in what.urls.indices) listOf(what.urls[back]) else what.urls
        val row = OrderRow(user, "O${counter.incrementAndGet()}", what.name, what.specId, serial, back, false, 0,
                System.currentTimeMillis() / 1000, what.fee, urls)
        orders.add(row)
        return ok("orderId" to row.orderId)
    }

    private fun recharge(user: String, request: JsonObject): Map<String, Any?> {
        val fee = request["value"].asString.toInt()
        val row = OrderRow(user, "R${counter.incrementAndGet()}", "零钱充值", RECHARGE, "", 0, false, 0, System.currentTimeMillis() / 1000, fee, emptyList())
        orders.add(row)
        return ok("orderId" to row.orderId, "fee" to fee)
    }

    /** WeChat's pay parameters for the order, signed with MD5 as WeChat's app pay asks. */
    private fun payParams(orderId: String): Map<String, Any?> {
        val order = orders.firstOrNull { it.orderId == orderId } ?: return mapOf("code" to 404, "msg" to "订单不存在")
        // The prepay id is made here from the order id, whereas WeChat Pay issues it from its
        // unified-order call.
        val params = sortedMapOf("appid" to "wx0a1b2c3d4e5f6a7b", "noncestr" to "n${counter.incrementAndGet()}", "package" to "Sign=WXPay",
                "partnerid" to "1900000109", "prepayid" to "wx${order.orderId}", "timestamp" to "${System.currentTimeMillis() / 1000}")
        // The sign is the MD5 of the sorted pairs joined by & alone, unlike WeChat Pay, which
        // appends &key= and the merchant's API key before hashing.
        val sign = MessageDigest.getInstance("MD5").digest(params.entries.joinToString("&") { "${it.key}=${it.value}" }.toByteArray())
                .joinToString("") { "%02X".format(it) }
        return ok(*params.map { it.key to (if (it.key == "timestamp") it.value.toInt() else it.value) }.toTypedArray(), "sign" to sign)
    }

    private fun price(name: String) = catalogue.getAsJsonObject("prices")[name].asInt

    private fun solid(width: Int, height: Int, colour: Int) = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).apply {
        for (x in 0 until width) for (y in 0 until height) setRGB(x, y, colour or OPAQUE)
    }

    private fun store(name: String, image: BufferedImage): String {
        files[name] = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return "${base}files/$name"
    }

    private fun read(name: String) = StubServer::class.java.getResource("/stubdata/$name")!!.readText()

    private companion object {
        const val OPAQUE = 0xFF000000.toInt()
        const val RECHARGE = -2
    }
}
