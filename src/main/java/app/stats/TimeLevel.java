package app.stats;

/**
 * An online-time level: reached after the threshold, in seconds of play.
 */
public class TimeLevel {
    public final int threshold;
    public final int level;

    public TimeLevel(int threshold, int level) {
        this.threshold = threshold;
        this.level = level;
    }
}
