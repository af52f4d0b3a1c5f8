/*
 * Implements require, which resolves a module name to a FunctionValue. The single argument is
 * evaluated and converted to a string to form the name. On first request the module is created
 * from the environment's factory map and cached. Names with no factory yield Value.UNDEFINED,
 * which is not cached, so a later request checks the factories again.
 */
package app.bridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class ModuleRequireFunction extends FunctionValue {
  public final Map<String, FunctionValue> moduleCache = new HashMap();
  public final ModuleEnvironment environment;

  public ModuleRequireFunction(ModuleEnvironment environment) {
    super("require");
    this.environment = environment;
  }

  @Override
  public final Value execute(EvaluationContext interpreter, List<Value> args) {
    FunctionArgs.checkArgCount("require", 1, args);
    String name = interpreter.evaluate(args.get(0)).asString();
    if (moduleCache.containsKey(name)) {
      return moduleCache.get(name);
    }
    Value module;
    if (environment.factories.containsKey(name)) {
      Callable<? extends FunctionValue> factory = environment.factories.get(name);
      try {
        module = factory.call();
      } catch (Exception e) {
        // A factory failure becomes an IllegalStateException naming the module. The original
        // exception is not attached as the cause.
        throw new IllegalStateException("Failed to create API implementation: " + name);
      }
    } else {
      module = Value.UNDEFINED;
    }
    // Only FunctionValue results are cached, so any other factory result is rebuilt on every call.
    if ((module instanceof FunctionValue)) {
      moduleCache.put(name, (FunctionValue)module);
    }
    return module;
  }
}
