package com.valtelin.selnezo.services

/**
 * Prints a queue ticket; onResult reports whether the ticket was handed to the printer.
 */
interface TicketPrinter {
    /**
     * Tests read the result right after this returns, so onResult runs first.
     */
    fun printTicket(text: String, onResult: (Boolean) -> Unit)
}
