package androidx.databinding;

/**
 * The component that the data binding compiler generates for an app's binding adapters. This app
 * declares no binding adapters, so the interface has no members; the mappers only pass it on.
 */
public interface DataBindingComponent {
}
