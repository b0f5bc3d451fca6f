/* Stand-in for the sibling module's repackaged joiner: hands on to guava's Joiner. */
package kd.wtc.wtbs.common.util.third.proxy;

public final class Joiner {

    private final com.google.common.base.Joiner joiner;

    private Joiner(com.google.common.base.Joiner joiner) {
        this.joiner = joiner;
    }

    public static Joiner on(String separator) {
        return new Joiner(com.google.common.base.Joiner.on(separator));
    }

    public String join(Iterable<?> parts) {
        return joiner.join(parts);
    }
}
