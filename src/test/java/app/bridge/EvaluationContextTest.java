package app.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EvaluationContextTest {

    @Test
    public void assignmentReachesTheScopeThatDeclaresTheName() {
        EvaluationContext outer = new EvaluationContext(null);
        outer.zze("x", Value.UNDEFINED);
        EvaluationContext inner = outer.zza();
        Value one = new Value() {
            @Override
            public Double asNumber() {
                return 1.0;
            }

            @Override
            public String asString() {
                return "1";
            }
        };

        inner.zzf("x", one);
        assertSame(one, outer.variables.get("x"));
        assertFalse(inner.variables.containsKey("x"));

        // A name that no scope holds is declared where it is assigned.
        inner.zzf("y", one);
        assertSame(one, inner.variables.get("y"));
        assertFalse(outer.variables.containsKey("y"));
    }
}
