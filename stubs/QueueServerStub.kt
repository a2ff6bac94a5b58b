// Stand-in for the queue server that the kiosk talks to, which these machines do not have.
// It serves GET /api/kiosk/lokets and POST /api/kiosk/take on 127.0.0.1 from stubs/lokets.json,
// counting numbers per prefix while it runs. Built with the tests only.
package com.valtelin.selnezo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valtelin.selnezo.models.LoketsResponse
import com.valtelin.selnezo.models.PrintablePayload
import com.valtelin.selnezo.models.TakeRequest
import com.valtelin.selnezo.models.TakeResponse
import java.io.File
import java.net.InetSocketAddress
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.Json

private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }

/** Starts the stand-in on [port] (0 picks a free one) and returns it running. */
fun startQueueServerStub(port: Int, dataFile: File = File("stubs/lokets.json")): HttpServer {
    val data = json.decodeFromString<LoketsResponse>(dataFile.readText())
    val counters = mutableMapOf<String, Int>()
    var lastId = 0
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/api/kiosk/lokets") { ex ->
        val all = ex.requestURI.query?.split("&")?.contains("all=true") == true
        ex.reply(200, json.encodeToString(data.copy(lokets = data.lokets.filter { all || it.isActive })))
    }
    server.createContext("/api/kiosk/take") { ex ->
        val req = json.decodeFromString<TakeRequest>(ex.requestBody.readBytes().decodeToString())
        val loket = data.lokets.find { it.isActive && it.prefix == req.prefix }
        if (loket == null) {
            ex.reply(404, """{"message":"Loket tidak ditemukan atau tidak aktif"}""")
            return@createContext
        }
        val nomorUrut = (counters[loket.prefix] ?: 0) + 1
        counters[loket.prefix] = nomorUrut
        val nomorAntrean = "%s-%03d".format(loket.prefix, nomorUrut)
        val now = OffsetDateTime.now()
        val display = now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
        val text = "Tenant: ${data.tenantName}\nNo: $nomorAntrean\nKategori: ${loket.kategori}\nWaktu: $display"
        val res = TakeResponse(
            id = ++lastId,
            nomorUrut = nomorUrut,
            nomorAntrean = nomorAntrean,
            kategori = loket.kategori,
            prefix = loket.prefix,
            waktuAmbil = now.toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
            waktuAmbilIso = now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            waktuAmbilDisplay = display,
            printable = PrintablePayload(mode = req.mode ?: "text", text = text)
        )
        ex.reply(200, json.encodeToString(res))
    }
    server.start()
    return server
}

private fun HttpExchange.reply(status: Int, body: String) {
    val bytes = body.toByteArray()
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

fun main(args: Array<String>) {
    val server = startQueueServerStub(args.first().toInt())
    println("Queue server stand-in on http://127.0.0.1:${server.address.port}")
}
