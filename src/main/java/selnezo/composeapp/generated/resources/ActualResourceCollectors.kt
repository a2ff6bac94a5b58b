/*
 * Keeps one string-keyed registry map per resource kind and exposes each as an internal read-only
 * extension property on Res, while the mutable maps stay private to this file.
 */
package selnezo.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Each map is created empty on first access through lazy, which is synchronized by default, so
 * every later read gets the same instance.
 */
private val drawableResources: MutableMap<String, DrawableResource> by lazy { mutableMapOf() }
private val stringResources: MutableMap<String, StringResource> by lazy { mutableMapOf() }
private val stringArrayResources: MutableMap<String, StringArrayResource> by lazy { mutableMapOf() }
private val pluralStringResources: MutableMap<String, PluralStringResource> by lazy { mutableMapOf() }
private val fontResources: MutableMap<String, FontResource> by lazy { mutableMapOf() }
/**
 * The getter returns the live backing map rather than a copy, so additions to it show through to
 * readers.
 */
@InternalResourceApi internal val Res.allDrawableResources: Map<String, DrawableResource> get() = drawableResources
@InternalResourceApi internal val Res.allStringResources: Map<String, StringResource> get() = stringResources
@InternalResourceApi internal val Res.allStringArrayResources: Map<String, StringArrayResource> get() = stringArrayResources
@InternalResourceApi internal val Res.allPluralStringResources: Map<String, PluralStringResource> get() = pluralStringResources
@InternalResourceApi internal val Res.allFontResources: Map<String, FontResource> get() = fontResources
