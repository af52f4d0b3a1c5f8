/*
 * Interaction kinds whose toString returns the value field, such as "invitationAccept" for
 * INVITATION_ACCEPTED.
 */
package com.obleno.obfuscated.tracking2;

public enum InteractionType {
    CLICK("click"),
    INVITATION_ACCEPTED("invitationAccept");

    public String value;

    InteractionType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
