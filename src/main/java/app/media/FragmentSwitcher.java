/*
 * Contract for placing keyed fragments into containers and obtaining fragments by key and
 * arguments.
 */
package app.media;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface FragmentSwitcher {
    boolean changeFragment(int container, String key, Fragment fragment, boolean addToBackStack, int[] animations, Bundle b, boolean detach);
    Fragment getFragment(String key, Bundle args);
}
