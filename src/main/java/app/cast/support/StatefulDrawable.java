package app.cast.support;

/**
 * A transparent drawable that carries a DrawableState (its changing configurations and extra
 * value), so copies made from the state keep them.
 */
public final class StatefulDrawable extends EmptyDrawable {

    public final DrawableState state;

    public StatefulDrawable(DrawableState state) {
        // Builds its own DrawableState from the given one rather than holding that object.
        this.state = new DrawableState(state);
    }

    @Override
    public int getChangingConfigurations() {
        // Adds the state's configurations to the base ones, so a change in either counts.
        return super.getChangingConfigurations() | state.changingConfigurations;
    }

    @Override
    public ConstantState getConstantState() {
        // Returns the held state itself, so drawables made from it share it.
        return state;
    }
}
