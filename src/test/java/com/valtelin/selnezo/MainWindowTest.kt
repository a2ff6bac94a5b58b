/*
 * Each test moves user.home into a temporary folder and saves settings naming the stub's URL there
 * before App is composed, then drives the screen through the compose rule. The fake printer
 * factory records each printer name it is asked for and each ticket text, and it always reports
 * success. Tests can therefore wait on these lists instead of a real printer.
 */
package com.valtelin.selnezo

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.valtelin.selnezo.models.AppSettings
import com.valtelin.selnezo.services.SettingsService
import com.valtelin.selnezo.services.TicketPrinter
import com.valtelin.selnezo.stubs.startQueueServerStub
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** Runs App against the queue-server stand-in, with a printer that records the ticket texts. */
class MainWindowTest {
    @get:Rule
    val compose = createComposeRule()

    @get:Rule
    val home = TemporaryFolder()

    private val server = startQueueServerStub(0)
    private val baseUrl = "http://127.0.0.1:${server.address.port}"
    /**
     * Synchronized because tickets are printed on an IO thread while waitUntil reads the list on
     * the test thread.
     */
    private val printed = Collections.synchronizedList(mutableListOf<String>())
    private val printerNames = Collections.synchronizedList(mutableListOf<String?>())
    private val printerFactory: (String?) -> TicketPrinter = { name ->
        printerNames += name
        object : TicketPrinter {
            override fun printTicket(text: String, onResult: (Boolean) -> Unit) {
                printed += text
                onResult(true)
            }
        }
    }

    @Before
    fun saveSettings() {
        System.setProperty("user.home", home.root.path)
        SettingsService.save(AppSettings(baseUrl = baseUrl))
    }

    @After
    fun stopServer() = server.stop(0)

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun touchesTakeConsecutiveNumbersAndPrintTickets() {
        compose.setContent { App(printerFactory) }
        waitForText("Loket 1")
        compose.onNodeWithText("RSUD Selnezo").assertExists()
        compose.onNodeWithText("Loket 2").assertExists()
        // Each touch waits for its own ticket before the next, so the prints arrive in order as
        // A-001 then A-002.
        repeat(2) { i ->
            compose.onNodeWithText("Loket 1").performClick()
            compose.waitUntil(15_000) { printed.size == i + 1 }
        }
        // The time part matches the stub's dd/MM/yyyy HH:mm display form; the group captures the
        // last digit of the number.
        val ticket = Regex("Tenant: RSUD Selnezo\nNo: A-00(\\d)\nKategori: Pendaftaran\nWaktu: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d")
        assertEquals(listOf("1", "2"), printed.map { ticket.matchEntire(it)!!.groupValues[1] })
        waitForText("Nomor Anda: A-002")
    }

    @Test
    fun settingsDialogSavesAndRebuildsPrinter() {
        compose.setContent { App(printerFactory) }
        compose.onNodeWithContentDescription("Settings").performClick()
        // The spaces around the URL must be trimmed away by the time the settings are saved, as
        // checked below.
        compose.onNode(hasSetTextAction() and hasText("Base URL")).performTextReplacement(" $baseUrl/api/kiosk ")
        compose.onNode(hasSetTextAction() and hasText("Kiosk ID")).performTextReplacement("KIOSK9")
        // Kiosk-PDF appears only on a machine with that print queue, as ServicesTest requires.
        waitForText("Kiosk-PDF")
        compose.onNodeWithText("Kiosk-PDF").performClick()
        compose.onNodeWithText("Simpan").performClick()
        // Saving runs in a coroutine, so the test waits until App has asked the factory for a
        // printer of the new name.
        compose.waitUntil(15_000) { printerNames.lastOrNull() == "Kiosk-PDF" }
        assertEquals(AppSettings("$baseUrl/api/kiosk", "KIOSK9", "Kiosk-PDF"), SettingsService.load())
        compose.onNodeWithText("Simpan").assertDoesNotExist()
        waitForText("Loket 1")
    }

    @Test
    fun serverDownShowsErrorAndExitButtonExits() {
        // Stopped before composing, so the first loket load fails and the error dialog opens.
        server.stop(0)
        var exited = false
        compose.setContent { App(printerFactory, onExit = { exited = true }) }
        waitForText("Error")
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Error").assertDoesNotExist()
        compose.onNodeWithText("Keluar").performClick()
        assertTrue(exited)
    }
}
