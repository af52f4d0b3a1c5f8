package app.measurement;

/** A part of the measurement service, set up by initialize() once the service exists. */
public abstract class BaseComponent {
    public final BaseAppContext service;

    public BaseComponent(BaseAppContext service) {
        this.service = service;
    }

    /**
     * The constructor only stores the service; setup happens here.
     */
    public abstract void initialize();
}
