package com.veltanor.live

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.veltanor.live.service.API
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * A server on this machine for the app's feeds. API's two Retrofit instances (its private static
 * fields) are pointed at it: API.getData() at /api/, API.getPasteBin() at /raw/. A path with no
 * body answers 404.
 */
object LocalServer {
    private val bodies = ConcurrentHashMap<String, ByteArray>()
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.path)
            val body = bodies[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    fun serve(path: String, body: String?) = serve(path, body?.toByteArray())

    fun serve(path: String, body: ByteArray?) {
        if (body == null) bodies.remove(path) else bodies[path] = body
    }

    fun pointApiHere() {
        bodies.clear()
        requests.clear()
        point("retrofitAPI", API.getData(), "$url/api/")
        point("retrofitPasteBin", API.getPasteBin(), "$url/raw/")
    }

    private fun point(field: String, retrofit: Retrofit, base: String) {
        API::class.java.getDeclaredField(field).apply { isAccessible = true }
            .set(null, retrofit.newBuilder().baseUrl(base).build())
    }

    /** Runs the main looper until the condition holds (the app's requests run on Rx's io threads). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition() || System.currentTimeMillis() > end) return
            Thread.sleep(20)
        }
    }
}
