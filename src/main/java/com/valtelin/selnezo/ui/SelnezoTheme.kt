/*
 * Applies Material 3 theming without custom colors, typography or shapes.
 */
package com.valtelin.selnezo.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun SelnezoTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
