/*
 * Pairs each transport with a name and an int constant: ETHERNET 3, WIFI 1, CELLULAR 0. These
 * differ from ordinal(), which gives 0, 1, 2 in declaration order, so read getNetworkConstant.
 */
package com.obleno.obfuscated.transport;

public enum NetworkTransport {
    TRANSPORT_ETHERNET("ETHERNET", 3),
    TRANSPORT_WIFI("WIFI", 1),
    TRANSPORT_CELLULAR("CELLULAR", 0);

    public final String type;
    public final int networkConstant;

    NetworkTransport(String type, int networkConstant) {
        this.type = type;
        this.networkConstant = networkConstant;
    }

    public final int getNetworkConstant() {
        return this.networkConstant;
    }

    public final String getType() {
        return this.type;
    }
}
