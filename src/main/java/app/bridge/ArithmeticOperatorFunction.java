/*
 * Evaluates arithmetic operators for the interpreter. The constructor records the ten operators
 * this function answers for. evaluate maps the operator name to its enum ordinal, evaluates each
 * operand through the EvaluationContext before using it, and wraps numeric results in NumberValue.
 * Addition turns into string concatenation when either side is a list or a string.
 */
package app.bridge;

import com.google.android.gms.internal.measurement.zzbl;

import java.util.List;

public final class ArithmeticOperatorFunction extends OperatorFunction {
  public ArithmeticOperatorFunction() {
    this.operators.add(zzbl.ADD);
    this.operators.add(zzbl.DIVIDE);
    this.operators.add(zzbl.MODULUS);
    this.operators.add(zzbl.MULTIPLY);
    this.operators.add(zzbl.NEGATE);
    this.operators.add(zzbl.POST_DECREMENT);
    this.operators.add(zzbl.POST_INCREMENT);
    this.operators.add(zzbl.PRE_DECREMENT);
    this.operators.add(zzbl.PRE_INCREMENT);
    this.operators.add(zzbl.SUBTRACT);
  }
  
  @Override
  public final Value evaluate(String name, EvaluationContext interpreter, List<Value> args) {
    // Cases are ordinals of zzbl.
    switch (FunctionArgs.toOperator(name).ordinal()) {
      // Unhandled ordinals go to throwUnsupported. The throw null after it ensures this branch
      // never completes normally, even if that call returns.
      default:
        throwUnsupported(name);
        throw null;
      // Computes left minus right as the negated right plus the left. For example, operands 7 and
      // 3 give -3 + 7 = 4.
      case 59: {
        Value left = interpreter.evaluate((Value)android.support.v4.media.session.c_2.e(zzbl.SUBTRACT, 2, args, 0));
        Value negated = new NumberValue(-interpreter.evaluate(args.get(1)).asNumber());
        double leftValue = left.asNumber();
        return new NumberValue(negated.asNumber() + leftValue);
      }
      // Evaluates the single operand and returns its value unchanged.
      case 55:
      case 56:
        FunctionArgs.checkArgCount(name, 1, args);
        return interpreter.evaluate(args.get(0));
      // Returns the first operand's value, but only after evaluating the second, so the second
      // operand's side effects still happen.
      case 52:
      case 53: {
        FunctionArgs.checkArgCount(name, 2, args);
        Value first = interpreter.evaluate(args.get(0));
        interpreter.evaluate(args.get(1));
        return first;
      }
      case 46:
        return new NumberValue(-interpreter.evaluate((Value)android.support.v4.media.session.c_2.e(zzbl.NEGATE, 1, args, 0)).asNumber());
      case 45:
        return new NumberValue(interpreter.evaluate((Value)android.support.v4.media.session.c_2.e(zzbl.MULTIPLY, 2, args, 0)).asNumber() * interpreter.evaluate(args.get(1)).asNumber());
      case 44:
        return new NumberValue(interpreter.evaluate((Value)android.support.v4.media.session.c_2.e(zzbl.MODULUS, 2, args, 0)).asNumber() % interpreter.evaluate(args.get(1)).asNumber());
      case 21:
        return new NumberValue(interpreter.evaluate((Value)android.support.v4.media.session.c_2.e(zzbl.DIVIDE, 2, args, 0)).asNumber() / interpreter.evaluate(args.get(1)).asNumber());
      // Ordinal 0 leaves the switch and takes the addition path below.
      case 0:
        break;
    } 
    Value left = interpreter.evaluate((Value)android.support.v4.media.session.c_2.e(zzbl.ADD, 2, args, 0));
    Value right = interpreter.evaluate(args.get(1));
    // Adds numerically only when neither operand is a list or a string; for example, 2 and 3 give
    // 5.
    if (!(left instanceof ListValue) && !(left instanceof StringValue) && !(right instanceof ListValue) && !(right instanceof StringValue)) {
      double d = left.asNumber();
      return new NumberValue(right.asNumber() + d);
    } 
    // Otherwise both sides go through asString and are joined, so "ab" and "cd" give "abcd". An
    // empty right side yields a new copy of the left string.
    String str1 = String.valueOf(left.asString());
    String str2 = String.valueOf(right.asString());
    String joined;
    if (str2.length() != 0) {
      joined = str1.concat(str2);
    } else {
      joined = new String(str1);
    } 
    return new StringValue(joined);
  }
}
