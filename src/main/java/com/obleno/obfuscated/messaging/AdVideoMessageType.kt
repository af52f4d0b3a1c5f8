/*
 * Defines the numbered message kinds exchanged about ad video playback, such as initialize,
 * surface, click tracking, state and buffering messages, and maps a received integer code back to
 * its constant.
 */
package com.obleno.obfuscated.messaging

internal enum class AdVideoMessageType constructor(val rawValue: Int) {
    MSG_SEND_CLIENT_MESSENGER(1),
    MSG_INITIALIZE_REQUEST(2),
    MSG_INITIALIZE_RESPONSE(3),
    MSG_CLEAN_UP_RESPONSE(4),
    MSG_SET_SURFACE_REQUEST(5),
    MSG_CLEAR_SURFACE_REQUEST(6),
    MSG_FIRE_CLICK_TRACKINGS_REQUEST(7),
    MSG_SET_AD_VIDEO_STATE_REQUEST(8),
    MSG_NOTIFY_MOTION_EVENT_UP_REQUEST(9),
    MSG_ON_VIDEO_SIZE_CHANGED_RESPONSE(10),
    MSG_ON_VIDEO_CLICK_THROUGH_CHANGED_RESPONSE(11),
    MSG_ON_APP_STATE_CHANGED_RESPONSE(12),
    MSG_ON_VIDEO_STARTED(13),
    MSG_ON_VIDEO_ENDED(14),
    MSG_ON_VIDEO_BUFFERING_START(15),
    MSG_ON_VIDEO_BUFFERING_END(16);

    companion object {
        /**
         * Scans every constant in declaration order and returns the first whose rawValue equals
         * the code. Any code without a match, for example 0 or 17, gives null, so callers must
         * handle unknown messages.
         */
        fun toAdVideoMessageTypeEnum(value: Int): AdVideoMessageType? {
            for (messageType in values()) {
                if (messageType.rawValue == value) {
                    return messageType
                }
            }
            return null
        }
    }
}
