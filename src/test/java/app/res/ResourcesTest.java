package app.res;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** The ids that the code holds as numbers find the resources of their names. */
    @Test
    public void heldNumericIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        // Colors compare as ARGB ints; the 0xFF alpha byte means fully opaque.
        assertEquals(0xFFC9A227, context.getColor(ColorRes.premium_gold));
        assertEquals(0xFFFFFFFF, context.getColor(ColorRes.BG));
        assertEquals("kisapp://", context.getString(StringResources.url_scheme));
        // This is the StringResources in app.strings, not the one in this package.
        assertEquals("Exit title text", context.getString(app.strings.StringResources.exit_title_text));
        // The held id must name the same string as the generated R id.
        assertEquals(context.getString(R.string.abc_action_bar_home_description),
                context.getString(StringResources.abc_action_bar_home_description));
    }
}
