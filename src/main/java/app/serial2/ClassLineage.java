package app.serial2;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final public class ClassLineage {

    public static final Class<?>[] EMPTY_CLASSES = {};

    public static final Lineage ROOT_LINEAGE = new Lineage(
            new LinkedHashSet<Class<?>>(Collections.<Class<?>>singletonList(Object.class)),
            0
    );

    public static final ConcurrentMap<Class<?>, Lineage> lineageCache = new ConcurrentHashMap<>();

    /**
     * Higher specificity sorts first; each compare builds or reads the cached lineage of both
     * classes.
     */
    public static final Comparator<Class> SPECIFICITY_CLASS_COMPARATOR = new Comparator<Class>() {
        public int compare(Class c1, Class c2) {
            // longer is first
            return lineageOf(c2).specificity - lineageOf(c1).specificity;
        }
    };

    /**
     * Builds (and caches) the set of classes comprising the passed in class, its superclasses and
     * interfaces, together with its specificity index.
     *
     * @param cl the class, or null
     * @return the lineage, or null if cl is null
     */
    public static Lineage lineageOf(Class<?> cl) {
        if (cl == null) {
            return null;
        }
        if (cl.equals(Object.class)) {
            return ROOT_LINEAGE;
        }
        Lineage lineage = lineageCache.get(cl);
        if (lineage != null) {
            return lineage;
        }

        LinkedHashSet<Class<?>> linearized = new LinkedHashSet<>();
        int specificity = 0;
        // Interfaces have no superclass and start at specificity 1. Example: A extends Object
        // implements Runnable gives 0+1 from Object, plus 1 for Runnable, so 2.
        lineage = lineageOf(cl.getSuperclass());
        if (lineage != null) {
            specificity += lineage.specificity + 1;
            linearized.addAll(lineage.classes);
        } else {
            specificity = 1;
        }

        Class<?>[] interfaces = cl.getInterfaces();
        for (Class<?> curclass : interfaces) {
            // interfaces may be multiple times in class hierarchy !!
            lineage = lineageOf(curclass);
            if (lineage != null) {
                // make sure a class inherits always before its interfaces
                linearized.removeAll(lineage.classes);
                linearized.addAll(lineage.classes);
                specificity += lineage.specificity;
            }
        }

        Class<?>[] sorted = linearized.toArray(new Class<?>[linearized.size()]);
        // The stable sort reorders by specificity, so the insertion order above only decides among
        // equal values. In the example this gives Runnable before Object.
        Arrays.sort(sorted, SPECIFICITY_CLASS_COMPARATOR);

        linearized = new LinkedHashSet<>(1 + sorted.length);
        // The class itself always comes first.
        linearized.add(cl);
        Collections.addAll(linearized, sorted);

        lineage = new Lineage(linearized, specificity);
        // Two threads may build the same lineage; the first stored wins, but each caller gets back
        // the one it built.
        lineageCache.putIfAbsent(cl, lineage);

        return lineage;
    }

    /**
     * Returns an array comprised of the passed in class followed by its superclasses and interfaces,
     * most specific first.
     *
     * @param cl the core class
     * @return the lineage array, or an empty array if cl is null
     */
    public static Class<?>[] getLineage(Class<?> cl) {
        Lineage lineage = lineageOf(cl);
        if (lineage == null) {
            return EMPTY_CLASSES;
        }
        LinkedHashSet<Class<?>> classes = lineage.classes;
        return classes.toArray(new Class<?>[classes.size()]);
    }

    /**
     * Returns the specificity index of the passed in class.
     *
     * @param cl the core class, or null
     * @return the specificity index, or 0 if cl is null
     */
    public static int getSpecificity(Class<?> cl) {
        if (cl == null) {
            return 0;
        }
        Lineage lineage = lineageOf(cl);
        return lineage != null ? lineage.specificity : 0;
    }

    /**
     * The classes set is shared through the cache, so a change to it is seen by every later
     * lookup.
     */
    public static final class Lineage {

        public final LinkedHashSet<Class<?>> classes;
        public final int specificity; // specificity index

        public Lineage(LinkedHashSet<Class<?>> classes, int specificity) {
            this.classes = classes;
            this.specificity = specificity;
        }

    }

}
