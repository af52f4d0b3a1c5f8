/*
 * Maps VAST and DAAST versions, each plain or as a wrapper, to integer codes used as macro values;
 * supported() lists only the 4.1 pair.
 */
package com.ad.core.macro

public enum class VASTVersion(public val rawValue: Int) {
    VAST10(1),
    VAST20(2),
    VAST30(3),
    VAST10_WRAPPER(4),
    VAST20_WRAPPER(5),
    VAST30_WRAPPER(6),
    VAST40(7),
    VAST40_WRAPPER(8),
    DAAST10(9),
    DAAST10_WRAPPER(10),
    VAST41(11),
    VAST41_WRAPPER(12),
    VAST42(13),
    VAST42_WRAPPER(14),;
    
    public companion object {
        public fun supported(): List<VASTVersion> = listOf(
            VAST41,
            VAST41_WRAPPER,
        )
    }
}
