/*
 * Evaluates the ten arithmetic operators this set registers. Each branch checks the argument
 * count, resolves every argument through the ScriptScope, converts the values to numbers (or to
 * text for ADD) and wraps the result in a new value. The operator comes from the function name via
 * ArgumentChecker.toOperator and is dispatched on its enum ordinal.
 */
package unnamed;

import java.util.List;

/**
 * Function group.
 */
public final class ArithmeticFunctionSet extends FunctionSet {
    /**
     * Fills the inherited functions list with the ten operators that evaluate handles.
     */
    protected ArithmeticFunctionSet() {
        this.functions.add(Operator.ADD);
        this.functions.add(Operator.DIVIDE);
        this.functions.add(Operator.MODULUS);
        this.functions.add(Operator.MULTIPLY);
        this.functions.add(Operator.NEGATE);
        this.functions.add(Operator.POST_DECREMENT);
        this.functions.add(Operator.POST_INCREMENT);
        this.functions.add(Operator.PRE_DECREMENT);
        this.functions.add(Operator.PRE_INCREMENT);
        this.functions.add(Operator.SUBTRACT);
    }

    @Override
    public final JsValue evaluate(String function, ScriptScope scope, List arguments) {
        JsValue source, argSource;
        // Case labels are Operator ordinals, so reordering or inserting Operator constants changes
        // which branch a name reaches.
        switch (ArgumentChecker.toOperator(function).ordinal()) {
            case 0: /*Operator.ADD*/
                ArgumentChecker.checkArgs(Operator.ADD.name(), 2, arguments);
                source = scope.resolve((JsValue) arguments.get(0));

                argSource = scope.resolve((JsValue) arguments.get(1));

                // If either side is a KeyValueStore or Segment, ADD becomes text concatenation:
                // Segments "a" and "b" give Segment "ab". Any other pair is summed as doubles.
                if (source instanceof KeyValueStore || source instanceof Segment || argSource instanceof KeyValueStore || argSource instanceof Segment) {
                    return new Segment(String.valueOf(source.toText()).concat(String.valueOf(argSource.toText())));
                }
                return new NumberValue(Double.valueOf(source.toNumber().doubleValue() + argSource.toNumber()));
            case 21: /*Operator.DIVIDE*/
                ArgumentChecker.checkArgs(Operator.DIVIDE.name(), 2, arguments);
                double dividend = scope.resolve((JsValue) arguments.get(0)).toNumber();

                double divisor = scope.resolve((JsValue) arguments.get(1)).toNumber();

                // This is double division, so a zero divisor gives Infinity or NaN instead of
                // throwing.
                return new NumberValue(dividend / divisor);
            case 44: /*Operator.MODULUS*/
                ArgumentChecker.checkArgs(Operator.MODULUS.name(), 2, arguments);
                double modulus = scope.resolve((JsValue) arguments.get(0)).toNumber();

                double modDivisor = scope.resolve((JsValue) arguments.get(1)).toNumber();

                // Java's double remainder keeps the sign of the dividend, so -7 % 3 gives -1.0.
                return new NumberValue(modulus % modDivisor);
            case 45: /*Operator.MULTIPLY*/
                ArgumentChecker.checkArgs(Operator.MULTIPLY.name(), 2, arguments);
                double multiplicand = scope.resolve((JsValue) arguments.get(0)).toNumber();

                double multiplier = scope.resolve((JsValue) arguments.get(1)).toNumber();

                return new NumberValue(multiplicand * multiplier);
            case 46: /*Operator.NEGATE*/
                ArgumentChecker.checkArgs(Operator.NEGATE.name(), 1, arguments);
                source = scope.resolve((JsValue) arguments.get(0));

                return new NumberValue(-source.toNumber());
            case 52:
            case 53: /* evaluates both operands and returns the first */
                ArgumentChecker.checkArgs(function, 2, arguments);
                source = scope.resolve((JsValue) arguments.get(0));

                // The second operand is still resolved, so any effect of resolving it happens, but
                // its value is not returned.
                argSource = scope.resolve((JsValue) arguments.get(1));

                return source;
            case 55:
            case 56: /* evaluates and returns the single operand */
                ArgumentChecker.checkArgs(function, 1, arguments);
                return scope.resolve((JsValue) arguments.get(0));
            case 59: /*Operator.SUBTRACT*/
                ArgumentChecker.checkArgs(Operator.SUBTRACT.name(), 2, arguments);
                source = scope.resolve((JsValue) arguments.get(0));
                argSource = scope.resolve((JsValue) arguments.get(1));
                // Subtraction adds the negated second operand: 5 and 3 give 5 + (-3) = 2.
                return new NumberValue(source.toNumber() + new NumberValue(-argSource.toNumber()).toNumber());
            default:
                // Names whose operator has no case here go to the parent's handling.
                return super.resolveFunction(function);
        }
    }
}
