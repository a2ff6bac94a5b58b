/*
 * Serializable payload in which missing keys decode as mode "text", with text and data left null.
 */
package com.valtelin.selnezo.models

import kotlinx.serialization.Serializable

@Serializable
data class PrintablePayload(
    var mode: String = "text",
    var text: String? = null,
    var data: String? = null
)
