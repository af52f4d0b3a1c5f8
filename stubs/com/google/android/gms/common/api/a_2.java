package com.google.android.gms.common.api;

/**
 * Stand-in for an obfuscated API descriptor class of a Play services build that no registry serves
 * under this name: its client interfaces, which are the served Api client interfaces.
 */
public final class a_2<O> {
    private a_2() {
    }

    /** Any client that a call runs against. */
    public interface b_2 extends Api.AnyClient {
    }

    /** A client that connects and disconnects. */
    public interface f_2 extends Api.Client, b_2 {
    }
}
