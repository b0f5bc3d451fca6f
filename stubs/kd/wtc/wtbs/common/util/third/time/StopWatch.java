/*
 * Stand-in for the sibling module's repackaged stop watch: measures elapsed milliseconds. start()
 * refuses a watch that is running or stopped (reset() first), stop() one that is not running.
 */
package kd.wtc.wtbs.common.util.third.time;

public class StopWatch {

    private enum State { UNSTARTED, RUNNING, STOPPED }

    private State state = State.UNSTARTED;
    private long startNanos;
    private long stopNanos;

    public static StopWatch createStarted() {
        StopWatch watch = new StopWatch();
        watch.start();
        return watch;
    }

    public void start() {
        if (state == State.STOPPED) {
            throw new IllegalStateException("Stopwatch must be reset before being restarted. ");
        }
        if (state == State.RUNNING) {
            throw new IllegalStateException("Stopwatch already started. ");
        }
        startNanos = System.nanoTime();
        state = State.RUNNING;
    }

    public void stop() {
        if (state != State.RUNNING) {
            throw new IllegalStateException("Stopwatch is not running. ");
        }
        stopNanos = System.nanoTime();
        state = State.STOPPED;
    }

    public void reset() {
        state = State.UNSTARTED;
    }

    /** Elapsed milliseconds: up to now while running, up to stop() once stopped, 0 before start. */
    public long getTime() {
        if (state == State.UNSTARTED) {
            return 0L;
        }
        long end = state == State.RUNNING ? System.nanoTime() : stopNanos;
        return (end - startNanos) / 1_000_000L;
    }

    @Override
    public String toString() {
        return getTime() + "ms";
    }
}
