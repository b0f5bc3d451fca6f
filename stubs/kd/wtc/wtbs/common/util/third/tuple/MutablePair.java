/* Stand-in for the sibling module's repackaged mutable pair. */
package kd.wtc.wtbs.common.util.third.tuple;

public class MutablePair<L, R> extends Pair<L, R> {

    private static final long serialVersionUID = 1L;

    private L left;
    private R right;

    public MutablePair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public L getLeft() {
        return left;
    }

    @Override
    public R getRight() {
        return right;
    }
}
