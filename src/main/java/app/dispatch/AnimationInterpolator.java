/*
 * Declares a single method that maps an animation progress value to an eased value.
 */
package app.dispatch;

public interface AnimationInterpolator {
    float getInterpolation(float v);
}
