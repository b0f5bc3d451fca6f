/* Stand-in for the sibling module's repackaged pair: a left and a right value. */
package kd.wtc.wtbs.common.util.third.tuple;

import java.io.Serializable;
import java.util.Objects;

public abstract class Pair<L, R> implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract L getLeft();

    public abstract R getRight();

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(getLeft(), other.getLeft()) && Objects.equals(getRight(), other.getRight());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getLeft()) ^ Objects.hashCode(getRight());
    }

    @Override
    public String toString() {
        return "(" + getLeft() + "," + getRight() + ")";
    }
}
