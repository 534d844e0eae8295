package com.pelverix.activity;

/**
 * Sleep timer of read-aloud, run once a second (e.g. by scheduleAtFixedRate). Each run counts one
 * second while the callback says speech is playing and reports the time left as "mm:ss"; when the
 * limit is reached it reports the end once.
 */
public class SleepTimerRunnable implements Runnable {

    public interface Callback {
        /** Whether this second counts (speech is playing). */
        boolean isCounting();

        void onTick(int minutes, String remaining);

        void onFinished(int minutes);
    }

    private final int minutes;
    private final long limitSeconds;
    private long elapsedSeconds = 0;
    private boolean finished = false;
    private final Callback callback;

    public SleepTimerRunnable(int minutes) {
        this(minutes, null);
    }

    public SleepTimerRunnable(int minutes, Callback callback) {
        this.minutes = minutes;
        this.limitSeconds = minutes * 60L;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (finished) return;
        if (elapsedSeconds >= limitSeconds) {
            finished = true;
            if (callback != null) callback.onFinished(minutes);
            return;
        }
        if (callback == null || callback.isCounting()) {
            elapsedSeconds++;
            if (callback != null) callback.onTick(minutes, format(limitSeconds - elapsedSeconds));
        }
    }

    public int getMinutes() {
        return minutes;
    }

    public long getRemainingSeconds() {
        return Math.max(0, limitSeconds - elapsedSeconds);
    }

    public boolean isFinished() {
        return finished;
    }

    /** 1799 gives "29:59". */
    public static String format(long seconds) {
        long m = seconds / 60, s = seconds % 60;
        return (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
    }
}
