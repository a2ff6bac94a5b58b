/*
 * Serializable record in which every field has a default, so decoding still works when keys are
 * missing.
 */
package com.valtelin.selnezo.models

import kotlinx.serialization.Serializable

@Serializable
data class MasterLoket(
    var id: Int = 0,
    var namaLoket: String = "",
    var kategori: String = "",
    var prefix: String = "",
    var isActive: Boolean = false
)
