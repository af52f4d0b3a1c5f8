/*
 * Supplies the fixed log text announcing that the engine finished initialising.
 */
package com.welredor.android.engine

private object InitializedEngineMessage : () -> String {
    override fun invoke(): String = "Initialized engine..."
}
