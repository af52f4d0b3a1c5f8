/*
 * Maps ad companion message kinds to integer codes, with a reverse lookup from code to constant.
 */
package com.obleno.obfuscated.messages

enum class AdCompanionMessageType(val rawValue: Int) {
    /**
     * The codes run from 1 to 11 without gaps, and the lookup depends on each being unique.
     */
    MSG_SEND_CLIENT_MESSENGER(1),
    MSG_INITIALIZE_REQUEST(2),
    MSG_INITIALIZE_RESPONSE(3),
    MSG_REGISTER_REQUEST(4),
    MSG_UNREGISTER_REQUEST(5),
    MSG_FIRE_CREATED_VIEW_TRACKINGS_REQUEST(6),
    MSG_FIRE_CLICK_TRACKINGS_REQUEST(7),
    MSG_NOTIFY_MOTION_EVENT_UP_REQUEST(8),
    MSG_ON_CONTENT_FAILURE_TO_LOAD_REQUEST(9),
    MSG_CHECK_FOR_NEW_DATA_REQUEST(10),
    MSG_CHECK_FOR_NEW_DATA_RESPONSE(11);

    companion object {
        /**
         * A linear scan returns the constant whose rawValue matches, and an unknown code such as 0
         * or 12 gives null.
         */
        fun toAdCompanionMessageTypeEnum(value: Int): AdCompanionMessageType? {
            for (item in AdCompanionMessageType.values()) {
                if (item.rawValue == value) return item
            }
            return null
        }
    }
}
