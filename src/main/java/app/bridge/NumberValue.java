package app.bridge;

/** A number of the script language. */
public final class NumberValue implements Value {
    public final Double value;

    public NumberValue(Double value) {
        // Null becomes NaN, so value is never null and equals and hashCode can call it directly.
        this.value = value == null ? Double.NaN : value;
    }

    @Override
    public Double asNumber() {
        return value;
    }

    @Override
    public String asString() {
        double d = value;
        if (Double.isNaN(d)) return "NaN";
        if (Double.isInfinite(d)) return d > 0 ? "Infinity" : "-Infinity";
        // Whole numbers below 1e15 print without a fraction, e.g. 3.0 gives "3"; larger ones use
        // Double.toString.
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        return Double.toString(d);
    }

    @Override
    public boolean equals(Object o) {
        // Double.equals counts NaN equal to NaN and 0.0 unequal to -0.0.
        return o instanceof NumberValue && value.equals(((NumberValue) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
