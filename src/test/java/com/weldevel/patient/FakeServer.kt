/*
 * Serves fixed HTTP replies so client tests can hand the client chosen bodies. The server starts
 * when constructed and stops on close, so tests hold it in a use block.
 */
package com.weldevel.patient

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * A server on this machine's loopback that answers each "METHOD /path" in [replies] with its body
 * (status 200) and anything else with 404, for replies that the stand-in lab server never sends.
 */
class FakeServer(private val replies: Map<String, String>) : AutoCloseable {
    /**
     * Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means the
     * system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = replies["${exchange.requestMethod} ${exchange.requestURI.path}"]
            val bytes = (body ?: """{"success": false, "error": "Not found"}""").toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val url = "http://${server.address.hostString}:${server.address.port}"

    override fun close() = server.stop(0)
}
