package app.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * A scope of the script interpreter: variables of this scope, and the enclosing scope that a
 * child created by zza() sees through.
 */
public class EvaluationContext {

    /**
     * Null for the outermost scope, where lookups stop.
     */
    public final EvaluationContext parent;
    public final Map<String, Value> variables = new HashMap<>();

    public EvaluationContext(EvaluationContext parent) {
        this.parent = parent;
    }

    /** A new scope nested in this one. */
    public EvaluationContext zza() {
        return new EvaluationContext(this);
    }

    /** Declares the variable in this scope. */
    public void zze(String name, Value value) {
        // Shadows any outer variable of the same name.
        variables.put(name, value);
    }

    /**
     * Assigns the variable in the nearest scope that already holds it; a new name is declared in
     * this scope.
     */
    public void zzf(String name, Value value) {
        // Searches from the innermost scope outwards, e.g. with x held only by the parent, a
        // child's zzf("x", v) changes the parent's x.
        for (EvaluationContext scope = this; scope != null; scope = scope.parent) {
            if (scope.variables.containsKey(name)) {
                scope.variables.put(name, value);
                return;
            }
        }
        variables.put(name, value);
    }

    /** Values are literals here, so each evaluates to itself. */
    public Value evaluate(Value value) {
        return value;
    }
}
