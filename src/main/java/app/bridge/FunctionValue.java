package app.bridge;

import java.util.List;

/** A named function of the script language, run with the caller's scope and its arguments. */
public abstract class FunctionValue implements Value {
    public final String name;

    public FunctionValue(String name) {
        this.name = name;
    }

    public abstract Value execute(EvaluationContext interpreter, List<Value> args);

    @Override
    public Double asNumber() {
        // A function is not a number, as in JavaScript.
        return Double.NaN;
    }

    @Override
    public String asString() {
        // Printed the way JavaScript prints a native function.
        return "function " + name + "() { [native code] }";
    }
}
