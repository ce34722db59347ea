/*
 * Current Unix time in whole seconds, truncated from milliseconds.
 */
package core.time;

public class TimeUtil {
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
