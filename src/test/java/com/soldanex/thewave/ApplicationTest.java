package com.soldanex.thewave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratebex.listen.controller.ListenMainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /** The manifest's Application is created and its onCreate, through both bases, has run. */
    @Test
    public void applicationStarts() {
        android.app.Application created = RuntimeEnvironment.getApplication();
        // This is the app's own Application class in this package, not android.app.Application.
        assertTrue(created instanceof Application);
        // The instance kept by onCreate is the one that Robolectric created.
        assertSame(created, ListenMainApplication.getInstance());

        ListenMainApplication app = ListenMainApplication.getInstance();
        assertNotNull(app.settings.prefs);
        assertNotNull(app.locationSettings.prefs);
        assertEquals("twa", app.appId);
        assertEquals(R.raw.bauer_twa_android_config_9_0, app.configResId);
        assertEquals(app.getConfigUrl(), app.configUrl);
    }
}
