package android.support.v4.media.session;

import java.util.List;

/**
 * Stand-in for an obfuscated helper class of a library build that no registry serves with these
 * members: the operator argument check that the project's script functions call. Its type also
 * marks constructor overloads of the project's task holders.
 */
public class c_2 {

    /** The argument at index, once the operator is seen to get exactly count arguments. */
    public static Object e(Object operator, int count, List<?> args, int index) {
        if (args.size() != count) {
            throw new IllegalArgumentException(String.format("%s operation requires %s parameters found %s",
                    operator, count, args.size()));
        }
        return args.get(index);
    }
}
