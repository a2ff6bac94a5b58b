/*
 * Exercises saveSettings, loadPrinterList and the JVM ticket printer against the real file system
 * and print system. Each test points user.home at a temporary folder, which SettingsService reads
 * on every call, so settings never touch the real home. The print test instead reads PDFs from the
 * HOME environment variable, which that property does not change. It needs lpstat and pdftotext
 * besides the Kiosk-PDF queue.
 */
package com.valtelin.selnezo

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.valtelin.selnezo.models.AppSettings
import com.valtelin.selnezo.services.SettingsService
import com.valtelin.selnezo.services.createJvmTicketPrinter
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** Needs the CUPS-PDF queue Kiosk-PDF (see README). */
class ServicesTest {
    @get:Rule
    val home = TemporaryFolder()

    @Before
    fun useTemporaryHome() {
        System.setProperty("user.home", home.root.path)
    }

    @Test
    fun saveSettingsStoresTrimmedValuesOrReportsWhyNot() = runBlocking {
        val error = mutableStateOf("")
        val saving = mutableStateOf(true)
        var saved: AppSettings? = null
        // Spaces are trimmed and a blank printer name is saved as null.
        saveSettings({ saved = it }, mutableStateOf(" http://127.0.0.1:8080 "), mutableStateOf(" KIOSK2 "), mutableStateOf("  "), error, saving)
        assertEquals(AppSettings(baseUrl = "http://127.0.0.1:8080", kioskId = "KIOSK2", printerName = null), SettingsService.load())
        assertEquals(SettingsService.load(), saved)
        assertFalse(saving.value)

        File(home.root, ".selnezo").deleteRecursively()
        // With a file in the folder's place, mkdirs fails quietly and writing throws; saveSettings
        // must turn that into error text, skip onSaved and clear saving.
        File(home.root, ".selnezo").writeText("a file where the folder should be")
        saved = null
        saving.value = true
        saveSettings({ saved = it }, mutableStateOf("http://x"), mutableStateOf("K"), mutableStateOf("P"), error, saving)
        assertTrue(error.value, error.value.startsWith("Gagal menyimpan pengaturan"))
        assertNull(saved)
        assertFalse(saving.value)
    }

    @Test
    fun loadPrinterListListsPrintServicesOnce() = runBlocking {
        val printers = mutableStateListOf<String>()
        // Loading twice into one list checks that the second load adds no repeated names.
        repeat(2) { loadPrinterList(null, printers, mutableStateOf("")) }
        assertTrue(printers.toString(), "Kiosk-PDF" in printers)
        assertEquals(printers.distinct(), printers.toList())
    }

    @Test
    fun ticketPrintsAsPdfThroughCupsAndUnknownPrinterFails() {
        val pdfDir = File(System.getenv("HOME"), "PDF")
        // Names present beforehand are remembered so that only a PDF from this job counts.
        val before = pdfDir.list()?.toSet() ?: emptySet()
        var result: Boolean? = null
        createJvmTicketPrinter("Kiosk-PDF").printTicket("Tenant: T\nNo: A-001\nKategori: Umum\nWaktu: 12/12/2026 10:00") { result = it }
        // The callback must already have run when printTicket returns; it reports the hand-over,
        // while the PDF appears later.
        assertEquals(true, result)
        val deadline = System.currentTimeMillis() + 30_000
        // The job leaves the queue once CUPS-PDF has finished writing the file.
        while (ProcessBuilder("lpstat", "-o", "Kiosk-PDF").start().inputStream.bufferedReader().readText().isNotBlank() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
        }
        val pdf = pdfDir.list().orEmpty().firstOrNull { it.endsWith(".pdf") && it !in before }
        assertTrue("no new PDF in $pdfDir", pdf != null)
        // The drawn ticket shows the values without their labels; raw text would keep "Kategori:".
        val printed = ProcessBuilder("pdftotext", File(pdfDir, pdf!!).path, "-").start().inputStream.bufferedReader().readText()
        assertTrue(printed, "Umum" in printed && "Kategori" !in printed)

        // A name matching no print service must report false.
        createJvmTicketPrinter("Printer-Tidak-Ada").printTicket("No: A-002") { result = it }
        assertEquals(false, result)
    }
}
