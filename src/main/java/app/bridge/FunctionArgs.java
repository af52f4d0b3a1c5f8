package app.bridge;

import java.util.List;

/** Argument checks of the script functions. */
public final class FunctionArgs {
    private FunctionArgs() {}

    public static void checkArgCount(String name, int count, List<Value> args) {
        // The count must match exactly; e.g. with 2 required and 3 given, it throws "... requires
        // 2 parameters found 3".
        if (args.size() != count) {
            throw new IllegalArgumentException(String.format("%s operation requires %s parameters found %s",
                    name, count, args.size()));
        }
    }
}
