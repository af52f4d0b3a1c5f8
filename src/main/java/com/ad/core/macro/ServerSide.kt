package com.ad.core.macro

/** VAST's [SERVERSIDE] values. */
enum class ServerSide(val rawValue: Int) {
    /**
     * rawValue is the number VAST gives each case; don't renumber.
     */
    CLIENT_WITHOUT_SERVER_INTERMEDIARY(0),
    SERVER_ON_BEHALF_OF_A_CLIENT(1),
    SERVER_WITHOUT_A_CLIENT(2)
}
