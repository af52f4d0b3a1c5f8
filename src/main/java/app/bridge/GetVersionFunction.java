/*
 * Interpreter function named getVersion. It ignores and never evaluates its arguments, and always
 * returns the number 0.
 */
package app.bridge;

import java.util.List;

public final class GetVersionFunction extends FunctionValue {
  public GetVersionFunction() {
    super("getVersion");
  }
  
  @Override
  public final Value execute(EvaluationContext interpreter, List<Value> args) {
    return new NumberValue(0.0D);
  }
}
