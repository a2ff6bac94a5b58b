package com.valtelin.selnezo.services

/**
 * Factory function to create a ticket printer.
 * On JVM (Desktop), this creates a JvmTicketPrinter with the specified printer name.
 */
fun createJvmTicketPrinter(printerName: String): TicketPrinter = JvmTicketPrinter(printerName)
