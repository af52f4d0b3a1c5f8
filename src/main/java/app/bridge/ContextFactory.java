package app.bridge;

/** Makes a script scope that holds a value. */
public interface ContextFactory {
    EvaluationContext createContext(Value value);
}
