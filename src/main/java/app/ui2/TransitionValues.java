package app.ui2;

import android.view.View;
import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A view together with the property values captured for it during a transition.
 */
public class TransitionValues {

    /**
     * The View with these values
     */
    public View view;
    /**
     * The captured property values, keyed by property name.
     */
    public final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * The transitions associated with these values.
     */
    public final ArrayList<Transition> transitions = new ArrayList<>();

    /**
     * Leaves view null until a caller assigns it.
     */
    @Deprecated
    public TransitionValues() {
    }

    public TransitionValues(View view) {
        this.view = view;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof TransitionValues) {
            TransitionValues that = (TransitionValues) o;
            // The view must be the same instance, while values compare by content. The transitions
            // list plays no part in equality.
            return this.view == that.view && this.values.equals(that.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike.
        int result = view.hashCode();
        result = 31 * result + values.hashCode();
        return result;
    }

    @Override
    public String toString() {
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue += "    view = " + view + "\n";
        returnValue += "    values:";
        for (String s : values.keySet()) {
            returnValue += "    " + s + ": " + values.get(s) + "\n";
        }
        return returnValue;
    }
}
