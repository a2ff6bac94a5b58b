/*
 * Holds one take result as a kotlinx.serialization record: an integer id and order number,
 * optional text fields and an optional PrintablePayload.
 */
package com.valtelin.selnezo.models

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still works when a field is missing from the input.
 */
@Serializable
data class TakeResponse(
    var id: Int = 0,
    var nomorUrut: Int = 0,
    var nomorAntrean: String? = null,
    var kategori: String? = null,
    var prefix: String? = null,
    var waktuAmbil: String? = null,
    var waktuAmbilIso: String = "",
    var waktuAmbilDisplay: String = "",
    var printable: PrintablePayload? = null
)
