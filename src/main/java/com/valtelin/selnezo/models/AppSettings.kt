/*
 * Mutable, serializable kiosk settings; any field missing from decoded input takes the default
 * shown here.
 */
package com.valtelin.selnezo.models

import kotlinx.serialization.Serializable

@Serializable
data class AppSettings(
    var baseUrl: String = "https://queue.example",
    var kioskId: String = "KIOSK1",
    var printerName: String? = null,
    var mode: String = "text",
    var enqueueServerPrint: Boolean = true
)
