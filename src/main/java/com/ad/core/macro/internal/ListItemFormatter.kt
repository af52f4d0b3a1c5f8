/*
 * Formats one list item as a macro value; null items become empty strings.
 */
package com.ad.core.macro.internal

internal val ListItemFormatter: (Any?) -> String = { it?.macroValue() ?: "" }
