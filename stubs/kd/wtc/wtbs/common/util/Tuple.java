/* Stand-in for the sibling module's tuple: a key and a value. */
package kd.wtc.wtbs.common.util;

import java.io.Serializable;
import java.util.Objects;

public class Tuple<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A key;
    private final B value;

    public Tuple(A key, B value) {
        this.key = key;
        this.value = value;
    }

    public static <A, B> Tuple<A, B> of(A key, B value) {
        return new Tuple<>(key, value);
    }

    public A getKey() {
        return key;
    }

    public B getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Tuple)) {
            return false;
        }
        Tuple<?, ?> other = (Tuple<?, ?>) obj;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "(" + key + "," + value + ")";
    }
}
