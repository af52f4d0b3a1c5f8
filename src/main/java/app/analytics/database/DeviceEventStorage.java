package app.analytics.database;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.norrilor.serendipity.internal.storage.model.ContainerDeviceEvent;

import java.util.ArrayList;
import java.util.List;

import common.TimeUtils;

/**
 * The device's battery readings for a consumption upload: the sticky battery broadcast read now,
 * as one event at the end of the uploaded period.
 */
public class DeviceEventStorage {
    public final Context context;

    public DeviceEventStorage(Context context) {
        this.context = context;
    }

    public List<ContainerDeviceEvent> getEvents(long from, long to) {
        List<ContainerDeviceEvent> events = new ArrayList<>();
        // Registering a null receiver only returns the sticky battery broadcast, or null when none
        // has been sent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scales the level to a percentage: level 45 of scale 50 gives 90. Gives -1 when the
            // level is missing or the scale is not positive.
            int percentage = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
            events.add(new ContainerDeviceEvent(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0),
                    battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0),
                    battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0), percentage,
                    battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0, to,
                    TimeUtils.currentOffset()));
        }
        // Empty when no battery broadcast is available.
        return events;
    }
}
