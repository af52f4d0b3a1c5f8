/* Stand-in for the Obleno ad SDK's consent value (com.obleno.core.privacy, not served). */
package com.obleno.core.privacy

enum class GDPRConsent {
    NOT_APPLICABLE,
    GRANTED,
    DENIED
}
