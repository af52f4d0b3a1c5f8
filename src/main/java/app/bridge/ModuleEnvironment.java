package app.bridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The modules that require() can load, each made by its factory on first use. */
public final class ModuleEnvironment {
    /**
     * Keyed by the name passed to require().
     */
    public final Map<String, Callable<? extends FunctionValue>> factories = new HashMap<>();
}
