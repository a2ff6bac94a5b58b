/*
 * Tests KioskApiClient over HTTP against the queue server stub. JUnit builds a fresh instance per
 * test, so each test starts its own stub on a free port, with numbering from 1, and stops it
 * afterwards.
 */
package com.valtelin.selnezo

import com.sun.net.httpserver.HttpServer
import com.valtelin.selnezo.models.TakeRequest
import com.valtelin.selnezo.services.KioskApiClient
import com.valtelin.selnezo.stubs.startQueueServerStub
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class KioskApiClientTest {
    private val server = startQueueServerStub(0)
    private val baseUrl = "http://127.0.0.1:${server.address.port}"

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun getLoketsReturnsActiveOrAllWithTenant() = runBlocking {
        val client = KioskApiClient(baseUrl)
        // By default only active lokets come back and the tenant name is kept; all = true adds the
        // inactive C.
        assertEquals(listOf("A", "B"), client.getLokets().map { it.prefix })
        assertEquals("RSUD Selnezo", client.lastTenantName)
        assertEquals(listOf("A", "B", "C"), client.getLokets(all = true).map { it.prefix })
    }

    @Test
    fun takeGivesConsecutiveNumbers() = runBlocking {
        val client = KioskApiClient(baseUrl)
        val numbers = List(2) { client.take(TakeRequest(prefix = "A", kategori = "Pendaftaran"))!!.nomorAntrean }
        assertEquals(listOf("A-001", "A-002"), numbers)
    }

    @Test
    fun errorAnswersThrowTheirMessages() {
        // The stub has no context under /tidak-ada, so the request ends in a 404.
        val lokets = assertThrows(Exception::class.java) { runBlocking { KioskApiClient("$baseUrl/tidak-ada").getLokets() } }
        assertEquals("Server Error: 404", lokets.message)
        // Loket C is inactive.
        val take = assertThrows(Exception::class.java) { runBlocking { KioskApiClient(baseUrl).take(TakeRequest(prefix = "C")) } }
        // The same 404 gives a different message from take than from getLokets.
        assertEquals("Gagal terhubung ke server (Error 404)", take.message)
    }

    @Test
    fun bareArrayDecodesAndClearsTenant() = runBlocking {
        val bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        bare.createContext("/api/kiosk/lokets") { ex ->
            val body = """[{"id": 7, "namaLoket": "Loket 7", "prefix": "G", "isActive": true}]""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        bare.start()
        try {
            // The trailing slash must still reach /api/kiosk/lokets for the test to pass.
            val client = KioskApiClient("http://127.0.0.1:${bare.address.port}/")
            // Preset so that the null below shows getLokets cleared the name rather than merely
            // leaving it unset.
            client.lastTenantName = "lama"
            assertEquals(listOf("Loket 7"), client.getLokets().map { it.namaLoket })
            assertNull(client.lastTenantName)
        } finally {
            bare.stop(0)
        }
    }
}
