/*
 * Base activity that swaps fragments inside a content frame through one pending
 * FragmentTransaction kept in a field. changeFragment detaches or removes the current fragment,
 * attaches or adds the new one, then commits. If onSaveInstanceState has run since the last
 * onResume, the transaction stays pending and a later changeFragment call commits it. Tags take
 * the form that Class.toString produces, "class " followed by the qualified class name: the back
 * stack listener records this form, and getFragment strips the prefix to create an unknown
 * fragment by reflection. Pressing back on the last back stack entry of a root task closes the
 * activity.
 */
package com.renvolia.framework.controller.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.FragmentSwitcher;

import res.Anim;
import res.Id;

import java.lang.reflect.InvocationTargetException;

public class AimFragmentActivity extends BasePlayerActivity implements FragmentSwitcher {


    /**
     * Thrown and caught at once inside getFragment, only to print a stack trace; it never leaves
     * that method.
     */
    public class FragmentNotFoundException extends Exception {
        public FragmentNotFoundException() {
        }

        public FragmentNotFoundException(String s) {
            super(s);
        }
    }

    public FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * After a back stack change, the fragment now in the content frame becomes current, recorded
     * as its class's toString so that getFragment can resolve it again.
     */
    public FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            Fragment fragment = getSupportFragmentManager().findFragmentById(Id.lytContentFrame);
            if (fragment != null) {
                currentFragmentTag = fragment.getClass().toString();
            }
        }
    };
    /**
     * Holds only two entries, so getOrBeginTransaction uses the two-argument setCustomAnimations
     * whenever these defaults replace the caller's animations.
     */
    public static int[] defaultAnimations = new int[]{Anim.fade_in_short, Anim.fade_out_short};
    public String currentFragmentTag;
    /**
     * The shared pending transaction, or null when none is open; getOrBeginTransaction creates it
     * and changeFragment commits and clears it.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * True between onSaveInstanceState and the next onResume; commits are skipped during that
     * window because committing after state is saved throws IllegalStateException.
     */
    public boolean stateSaved;

    @Override
    public boolean changeFragment(int res, String tag, Fragment fragment, boolean addToBackStack, int[] animations, Bundle args, boolean detach) {
        // Asking for the fragment that is already current only closes the menu and returns false,
        // without opening a transaction.
        if (currentFragmentTag != null) {
            if (tag.equals(currentFragmentTag)) {
                closeMenu();
                return false;
            } else if (detach) {
                // Detaching keeps the outgoing fragment in the manager so it can be reattached
                // later; the else branch removes it entirely.
                Fragment f = getFragment(currentFragmentTag, args);
                if (f != null && !f.isDetached()) {
                    getOrBeginTransaction(animations).detach(f);
                }
            } else {
                Fragment currFragment = getFragment(currentFragmentTag, args);
                if (currFragment != null && !currFragment.isDetached()) {
                    getOrBeginTransaction(animations).remove(currFragment);
                }
            }
        }
        // A res of zero or less selects the default content frame.
        if (res <= 0) res = Id.lytContentFrame;
        if (fragment != null) {
            getOrBeginTransaction(animations);
            if (addToBackStack) {
                // The back stack entry is named with the outgoing tag, not the incoming one.
                fragmentTransaction.addToBackStack(currentFragmentTag);
            }
            // A detached fragment is reattached in place, a new fragment is added to res under
            // tag, and an already added fragment is left as it is.
            if (fragment.isDetached()) {
                fragmentTransaction.attach(fragment);
                currentFragmentTag = tag;
            } else if (!fragment.isAdded()) {
                fragmentTransaction.add(res, fragment, tag);
                currentFragmentTag = tag;
            }
        }
        // The tag becomes current even when fragment is null or nothing was added.
        currentFragmentTag = tag;
        // While state is saved the transaction stays in the field, so the next changeFragment call
        // appends to it and commits it.
        if (fragmentTransaction != null && !fragmentTransaction.isEmpty() && !stateSaved) {
            fragmentTransaction.commit();
            fragmentTransaction = null;
        }
        return true;
    }

    public FragmentTransaction getOrBeginTransaction(int[] animations) {
        // Animations apply only when a transaction is created; while one is already pending, the
        // argument is ignored.
        if (fragmentTransaction == null) {
            if (animations != null) {
                // Fewer than four values are replaced by the two defaults, so {a, b} gives the
                // default fade pair rather than a and b; four or more values use the first four as
                // enter, exit, pop enter and pop exit.
                if (animations.length < 4)
                    animations = defaultAnimations;
                if (animations.length > 3)
                    fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
                else
                    fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(animations[0], animations[1]);
            } else
                fragmentTransaction = fragmentManager.beginTransaction();
        }
        return fragmentTransaction;
    }

    @Override
    public Fragment getFragment(String activityName, Bundle bundle) {
        // Reuses an existing instance. The method returns null if the class cannot be loaded, is
        // not a Fragment or has no public no-argument constructor. Arguments are set only on a new
        // instance.
        Fragment fragment = fragmentManager.findFragmentByTag(activityName);
        // If we have the fragment already, return this instead of creating a new instance
        if (fragment == null) {
            // Otherwise we're looking to load a new instance
            Class cls = null;
            try {
                // Stripping "class " turns the Class.toString form back into a loadable name; a
                // plain class name passes through unchanged.
                cls = Class.forName(activityName.replace("class ", ""));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (cls != null && Fragment.class.isAssignableFrom(cls)) {
                try {
                    fragment = (Fragment) cls.getConstructor().newInstance();
                    fragment.setArguments(bundle);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else { // In the case we tried to load classes that dont exist, we need to handle an exception
                try {
                    throw (new FragmentNotFoundException("The requested fragment could not found within this application, Or does not extend fragment"));
                } catch (FragmentNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // To allow for better navigation when back is pressed,
        // we'll add a callback so we know what fragment is attached at any given moment
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    public void closeMenu() {
    }

    public void openMenu() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = null;
        fragmentManager = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handledKeyDown = false;
            // An index of zero or less means the back stack holds at most one entry.
            final int index = fragmentManager.getBackStackEntryCount() - 1;

            // Check index is at most 0 and the current activity is the task root
            if (index <= 0 && isTaskRoot()) {
                // && binds before ||, so this reads "on-demand playing and not paused" or
                // app.isPlaying(). In either case only the activity finishes; otherwise app.exit
                // runs first.
                if (app.isOnDemandPlaying() && !app.isOnDemandPaused() || app.isPlaying()) {
                    handledKeyDown = true;
                    finish();
                } else {
                    handledKeyDown = true;
                    app.exit();
                    finish();
                }
            }
            return handledKeyDown || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming allows commits again; a transaction left pending is committed by the next
        // changeFragment call, not here.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }
}
