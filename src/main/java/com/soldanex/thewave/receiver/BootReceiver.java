package com.soldanex.thewave.receiver;

import com.renvolia.framework.utils.BaseAlarmReceiver;
import com.renvolia.framework.utils.DeviceBootReceiver;

/**
 * Re-arms the stored alarms after a reboot; they go to the app's alarm receiver.
 */
public class BootReceiver extends DeviceBootReceiver {

    @Override
    public Class getAlarmReceiverClass() {
        // The alarms re-armed after a reboot are delivered to BaseAlarmReceiver.
        return BaseAlarmReceiver.class;
    }
}
