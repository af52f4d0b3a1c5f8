package app.bridge;

/**
 * A value of the measurement rules' small script language (numbers, strings, lists, functions).
 */
public interface Value {

    /** The value that stands for "nothing": NaN as a number, "undefined" as text. */
    Value UNDEFINED = new Value() {
        @Override
        public Double asNumber() {
            // NaN makes any arithmetic with an undefined value give NaN.
            return Double.NaN;
        }

        @Override
        public String asString() {
            return "undefined";
        }
    };

    /**
     * For UNDEFINED this is NaN, never null.
     */
    Double asNumber();

    String asString();
}
