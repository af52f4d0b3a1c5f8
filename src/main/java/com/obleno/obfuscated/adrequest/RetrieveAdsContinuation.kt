/*
 * Hands the stored scope's macro context and callback to its connection's processFinalAdTree to
 * finish the request.
 */
package com.obleno.obfuscated.adrequest

class RetrieveAdsContinuation(private val state: RetrieveAdsScope) {
    fun process() {
        this.state
                .connection
                .processFinalAdTree(
                        this.state.macroContext,
                        this.state.callback
                )
    }
}
