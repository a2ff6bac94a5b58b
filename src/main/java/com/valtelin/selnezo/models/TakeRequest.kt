/*
 * Serializable request carrying optional string fields and a server-print flag that defaults to
 * false.
 */
package com.valtelin.selnezo.models

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoded input may omit any field.
 */
@Serializable
data class TakeRequest(
    var prefix: String? = null,
    var kategori: String? = null,
    var kioskId: String? = null,
    var printerName: String? = null,
    var mode: String? = null,
    var data: String? = null,
    var enqueueServerPrint: Boolean = false
)
