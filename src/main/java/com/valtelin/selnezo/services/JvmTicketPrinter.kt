/*
 * Sends ticket text to a named desktop printer through the Java print service. printTicket finds
 * the printer by trimmed, case-insensitive name and picks one path: a PDF-printer name goes to a
 * dialog-driven PrinterJob preview; otherwise raw AUTOSENSE bytes are used only when no Printable
 * flavor exists, then Printable, then a BufferedImage flavor. Both Printable paths lay out the
 * ticket through drawTicket, while the image path uses renderTextToImage. Outcomes, including
 * exceptions, are reported through onResult instead of thrown.
 */
package com.valtelin.selnezo.services

import java.awt.Canvas
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.awt.print.Paper
import java.awt.print.Printable
import java.awt.print.PrinterJob
import javax.print.Doc
import javax.print.DocFlavor
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.MediaPrintableArea
import javax.print.attribute.standard.MediaSizeName
import javax.print.attribute.standard.OrientationRequested

/**
 * JVM implementation of TicketPrinter for Desktop (JVM) platforms.
 *
 * Prints tickets through the Java print service, using a Printable, byte-array AUTOSENSE
 * or BufferedImage flavor, whichever the printer supports first.
 *
 * @property printerName The name of the printer to use. Matched against the system printer names
 * after trimming, ignoring case.
 */
class JvmTicketPrinter(private val printerName: String) : TicketPrinter {
    init {
        // Each construction runs a lookup and prints every print service the system reports,
        // numbered from 1, to standard output.
        PrintServiceLookup.lookupPrintServices(null, null).forEachIndexed { idx, svc ->
            println("  ${idx + 1}. ${svc.name}")
        }
    }

    /**
     * Menggambar konten tiket ke Graphics2D.
     * @param g      Graphics2D dari target printer.
     * @param text   Teks tiket.
     * @param pageWidth Lebar area cetak (pt atau px).
     * @param offsetX Offset horizontal.
     * @param offsetY Offset vertikal.
     * @param isThermal Mode thermal (lebih kecil, font kecil).
     */
    private fun drawTicket(g: Graphics2D, text: String, pageWidth: Int, offsetX: Int = 0, offsetY: Int = 0, isThermal: Boolean = false) {
        // Moving the origin to the imageable area makes all later coordinates and centering
        // relative to it; the translation stays on g after this method returns.
        g.translate(offsetX, offsetY)
        // Lines are trimmed and blanks dropped before prefix matching, so "  No: A12" still
        // matches the "No:" label.
        val lines = text.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        // Only the first line with each label counts, and the value is everything after the first
        // colon: "Waktu: 10:30" gives "10:30". A missing tenant yields an empty string, which
        // skips drawing it; the other missing labels print "-".
        val tenant = lines.find { it.startsWith("Tenant:") }?.substringAfter(":")?.trim() ?: ""
        val nomor = lines.find { it.startsWith("No:") }?.substringAfter(":")?.trim() ?: "-"
        val kategori = lines.find { it.startsWith("Kategori:") }?.substringAfter(":")?.trim() ?: "-"
        val waktu = lines.find { it.startsWith("Waktu:") }?.substringAfter(":")?.trim() ?: "-"

        // A Font built from a name that is not installed reports the family "Dialog", so in that
        // case Arial is requested instead.
        val mainFontName = if (Font("Segoe UI", Font.PLAIN, 12).family == "Dialog") "Arial" else "Segoe UI"
        // Layout: tenant kecil & bold, nomor besar & bold, kategori besar & bold, waktu kecil
        val fontSizeTenant = if (isThermal) 11 else 16
        // Thermal sizes are smaller so the layout fits a narrow imageable width.
        val fontSizeNomor = if (isThermal) 34 else 44
        val fontSizeKategori = if (isThermal) 14 else 20
        val fontSizeWaktu = if (isThermal) 9 else 13

        val fontTenant = Font(mainFontName, Font.BOLD, fontSizeTenant)
        val fontNomor = Font(mainFontName, Font.BOLD, fontSizeNomor)
        val fontKategori = Font(mainFontName, Font.BOLD, fontSizeKategori)
        val fontWaktu = Font(mainFontName, Font.PLAIN, fontSizeWaktu)

        g.color = Color.BLACK
        // y is the baseline for the next drawString, since Graphics draws text from its baseline.
        var y = if (isThermal) 20 else 30
        // Tenant
        if (tenant.isNotEmpty()) {
            g.font = fontTenant
            val fmTenant = g.fontMetrics
            // Centering uses (pageWidth - textWidth) / 2 with integer division: width 136 and text
            // 40 gives x = 48. Text wider than the page gets a negative x and is clipped on both
            // sides.
            val tenantX = (pageWidth - fmTenant.stringWidth(tenant)) / 2
            g.drawString(tenant, tenantX, y)
            y += if (isThermal) 25 else 35
        } else {
            // Without a tenant the number baseline sits 15 units higher than with one (50 instead
            // of 65 in normal mode).
            y += if (isThermal) 10 else 20
        }
        // Nomor
        g.font = fontNomor
        val fmNomor = g.fontMetrics
        val nomorX = (pageWidth - fmNomor.stringWidth(nomor)) / 2
        g.drawString(nomor, nomorX, y)
        // The fixed subtraction tightens the gap below the large number: a font height of 60 in
        // normal mode advances y by only 38.
        y += fmNomor.height - (if (isThermal) 15 else 22)
        // Kategori
        g.font = fontKategori
        val fmKategori = g.fontMetrics
        val kategoriX = (pageWidth - fmKategori.stringWidth(kategori)) / 2
        g.drawString(kategori, kategoriX, y)
        y += fmKategori.height - (if (isThermal) 6 else 10)
        // Waktu
        g.font = fontWaktu
        val fmWaktu = g.fontMetrics
        val waktuX = (pageWidth - fmWaktu.stringWidth(waktu)) / 2
        g.drawString(waktu, waktuX, y)
    }

    override fun printTicket(text: String, onResult: (Boolean) -> Unit) {
        // The name is trimmed and CR/LF removed so values read from input or config still match
        // the trimmed service names.
        val normalizedPrinterName = printerName.trim().replace("\n", "").replace("\r", "")
        // --- Jika printerName adalah 'Microsoft Print to PDF', langsung print preview PDF ---
        if (normalizedPrinterName.equals("Microsoft Print to PDF", ignoreCase = true)) {
            println("[PRINT INFO] Menggunakan Microsoft Print to PDF: print preview akan ditampilkan.")
            printPreviewPdf(text, onResult)
            return
        }
        try {
            // The lookup runs on each call, so printers added after construction can still be
            // found.
            val allServices = PrintServiceLookup.lookupPrintServices(null, null)
            val service = allServices.find { it.name.trim().equals(normalizedPrinterName, ignoreCase = true) }
            if (service == null) {
                println("[PRINT ERROR] Printer not found: '$normalizedPrinterName'. Available: ${allServices.joinToString { it.name }}")
                onResult(false)
                return
            }
            val flavors = service.supportedDocFlavors.toList()
            // A Printable flavor is recognized by its local-object MIME type together with the
            // Printable representation class.
            val printable = flavors.find { it.mimeType.contains("x-java-jvm-local-objectref") && it.representationClassName == "java.awt.print.Printable" }

            // --- Universal: DocFlavor AUTOSENSE (byte array), hanya jika tidak ada Printable flavor ---
            val autosense = flavors.find { it == DocFlavor.BYTE_ARRAY.AUTOSENSE }
            // AUTOSENSE is used only when Printable is absent; the UTF-8 text goes to the printer
            // as-is, without the drawTicket layout.
            if (autosense != null && printable == null) {
                println("[PRINT DEBUG] Using AUTOSENSE flavor")
                val job = service.createPrintJob()
                val bytes = text.toByteArray(Charsets.UTF_8)
                val doc: Doc = SimpleDoc(bytes, autosense, null)
                // onResult(true) reports only that print returned without an exception.
                job.print(doc, null)
                onResult(true)
                return
            }

            // --- Prioritaskan Printable flavor (GDI) ---
            if (printable != null) {
                println("[PRINT DEBUG] Using Printable flavor")
                val job = service.createPrintJob()
                // Only page index 0 is drawn; higher indices return NO_SUCH_PAGE, so the job is a
                // single page.
                val doc = SimpleDoc(Printable { g, pf, page ->
                    if (page > 0) return@Printable Printable.NO_SUCH_PAGE
                    val g2 = g as Graphics2D
                    val pageWidth = pf.imageableWidth.toInt()
                    val offsetX = pf.imageableX.toInt()
                    val offsetY = pf.imageableY.toInt()
                    // PageFormat sizes are in points (1/72 inch): a 48 mm width is about 136
                    // points and picks the thermal layout, while A4's 210 mm is about 595 and does
                    // not.
                    val isThermal = pageWidth <= 400
                    println("[DEBUG] pf.imageableWidth=${pageWidth}, pf.imageableX=${offsetX}, pf.imageableY=${offsetY}")
                    // --- Gambar tiket ke Graphics2D ---
                    drawTicket(g2, text, pageWidth, offsetX, offsetY, isThermal)
                    Printable.PAGE_EXISTS
                }, printable, null)
                val set = HashPrintRequestAttributeSet()
                // --- A4 portrait untuk printer biasa, ukuran thermal hanya untuk printer 58/thermal ---
                if (normalizedPrinterName.contains("58", ignoreCase = true) || normalizedPrinterName.contains("thermal", ignoreCase = true)) {
                    set.add(MediaPrintableArea(0f, 0f, 48f, 100f, MediaPrintableArea.MM))
                } else {
                    set.add(MediaSizeName.ISO_A4)
                    set.add(OrientationRequested.PORTRAIT)
                    set.add(MediaPrintableArea(0f, 0f, 210f, 297f, MediaPrintableArea.MM))
                }
                job.print(doc, set)
                onResult(true)
                return
            }

            // --- Fallback: image flavor (hanya jika benar-benar tidak ada GDI) ---
            val imageFlavor = flavors.find { it.mimeType.startsWith("image/") && it.representationClassName == "java.awt.image.BufferedImage" }
            if (imageFlavor != null) {
                println("[PRINT DEBUG] Using BufferedImage flavor")
                val job = service.createPrintJob()
                // isThermal is left at false, so the image width follows the longest line.
                val img = renderTextToImage(text)
                val doc = SimpleDoc(img, imageFlavor, null)
                job.print(doc, null)
                onResult(true)
                return
            }

            println("[PRINT ERROR] No supported flavor for printer: '$normalizedPrinterName'. Supported: ${flavors.joinToString { it.mimeType + ", " + it.representationClassName }}")
            onResult(false)
        } catch (e: Exception) {
            println("[PRINT ERROR] Exception: ${e.message}\n${e.stackTraceToString()}")
            onResult(false)
        }
    }

    // Fungsi untuk print preview PDF (ukuran kertas 48x100 mm)
    private fun printPreviewPdf(text: String, onResult: (Boolean) -> Unit) {
        try {
            // The job starts on the default print service; the dialog below lets the user pick the
            // PDF printer.
            val job = PrinterJob.getPrinterJob()
            // Ganti widthMM dan heightMM sesuai kebutuhan, misal 48x100 untuk thermal
            val widthMM = 48.0
            val heightMM = 100.0
            // 72 points per inch over 25.4 mm per inch gives this factor: 48 mm becomes about
            // 136.06 pt and 100 mm about 283.46 pt.
            val ptPerMM = 2.83465
            val widthPt = widthMM * ptPerMM
            val heightPt = heightMM * ptPerMM
            val paper = Paper().apply {
                setSize(widthPt, heightPt)
                // The imageable area covers the whole paper, so the offsets passed to drawTicket
                // come out as 0.
                setImageableArea(0.0, 0.0, widthPt, heightPt)
            }
            val pageFormat = job.defaultPage()
            pageFormat.paper = paper
            job.setPrintable(Printable { g, pf, page ->
                if (page > 0) return@Printable Printable.NO_SUCH_PAGE
                val g2 = g as Graphics2D
                val pageWidth = pf.imageableWidth.toInt()
                val offsetX = pf.imageableX.toInt()
                val offsetY = pf.imageableY.toInt()
                println("[DEBUG] pf.imageableWidth=${pageWidth}, pf.imageableX=${offsetX}, pf.imageableY=${offsetY}")
                // Preview pakai mode thermal (font kecil, padding tipis)
                drawTicket(g2, text, pageWidth, offsetX, offsetY, true)
                Printable.PAGE_EXISTS
            }, pageFormat)
            // A cancelled dialog returns false and reports failure without printing.
            if (job.printDialog()) {
                job.print()
                onResult(true)
            } else {
                onResult(false)
            }
        } catch (e: Exception) {
            println("[PRINT ERROR] Exception (preview): ${e.message}\n${e.stackTraceToString()}")
            onResult(false)
        }
    }

    // Fungsi untuk render text ke BufferedImage (hanya untuk fallback)
    private fun renderTextToImage(text: String, isThermal: Boolean = false): BufferedImage {
        // Unlike drawTicket, lines are kept verbatim, blanks included, with no label parsing.
        val lines = text.split("\n")
        val mainFontName = if (Font("Segoe UI", Font.PLAIN, 12).family == "Dialog") "Arial" else "Segoe UI"
        val font = Font(mainFontName, Font.PLAIN, 20)
        // A Canvas supplies FontMetrics without needing an image or Graphics yet.
        val fm = Canvas().getFontMetrics(font)
        // split always returns at least one element, so maxOf has a value; 40 adds a 20-pixel
        // margin on each side.
        val width = if (isThermal) 384 else lines.maxOf { fm.stringWidth(it) } + 40
        // Each line takes its font height plus 4 pixels: three lines with height 24 give 3 * 28 +
        // 40 = 124 pixels.
        val height = lines.size * (fm.height + 4) + (if (isThermal) 24 else 40)
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, width, height)
        g.color = Color.BLACK
        g.font = font
        // The first baseline sits one ascent below the 30-pixel top margin, so the tallest glyphs
        // start near 30.
        var y = if (isThermal) 12 + fm.ascent else 30 + fm.ascent
        for (line in lines) {
            val x = if (isThermal) (width - fm.stringWidth(line)) / 2 else 20
            g.drawString(line, x, y)
            y += fm.height + 4
        }
        // Disposing frees the Graphics once drawing is done; the image keeps what was drawn.
        g.dispose()
        return img
    }
}
