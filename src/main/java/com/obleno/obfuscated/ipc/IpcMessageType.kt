/*
 * Gives each message type an integer code and finds the type that matches a received code.
 */
package com.obleno.obfuscated.ipc

enum class IpcMessageType(val rawValue: Int) {
    MSG_SEND_CLIENT_MESSENGER(1),
    MSG_INITIALIZE_REQUEST(2),
    MSG_FOREGROUND_STATUS_RESPONSE(3);

    internal companion object {
        /**
         * Scans every value in order and returns the first whose code matches; an unknown code
         * gives null.
         */
        fun toProcessIpcMessageTypeEnum(messageTypeCode: Int): IpcMessageType?{
            IpcMessageType.values().forEach {
                if(it.rawValue == messageTypeCode) {
                    return it
                }
            }
            return null
        }
    }
}
