package dev.jalnetro.vitals;

import java.util.Arrays;

/**
 * Rolling frame-time buffer and percentile math. Everything is preallocated: the
 * compute path runs every refresh but allocates nothing.
 */
public final class FrameStats {
    private FrameStats() {}

    public static final int CAUSE_NONE = 0;
    public static final int CAUSE_GC = 1;
    public static final int CAUSE_SERVER_TICK = 2;
    public static final int CAUSE_RENDER = 3;

    /**
     * Must stay a power of two so MASK can wrap indexes, negative ones included: (0 - 1) & 2047 =
     * 2047.
     */
    private static final int CAP = 2048;
    private static final int MASK = CAP - 1;
    private static final int SHORT_WINDOW = 32;

    private static final long[] sampleNs = new long[CAP];
    private static final byte[] causes = new byte[CAP];
    private static final long[] scratch = new long[CAP]; // percentile math, no allocation
    private static int head = 0;
    private static int count = 0;
    /** Samples still to drop (set while the window is inactive). */
    private static int skip = 0;
    private static long lastSampleValue = -1;

    /** Drop the next few samples. */
    public static void skipNext(int frames) {
        // This overwrites rather than adds, so repeated calls keep dropping samples until `frames`
        // samples pass after the last call.
        skip = frames;
    }

    /** Last-spike snapshot for the HUD line. */
    public static long spikeAtNano = 0;
    public static double spikeMs = 0;
    public static int spikeCause = CAUSE_NONE;

    // Snapshot computed by compute(), read by the HUD.
    public static double shortAvgMs, p50Ms, p99Ms, p999Ms, onePctLowFps;

    /** Called once per HUD render with the last frame time and the server's average tick time. */
    public static void onSample(long nowNs, long frameNs, long tickAvgNs) {
        // Non-positive times are dropped outright and do not use up a skip.
        if (frameNs <= 0) return;
        if (skip > 0) {
            skip--;
            return;
        }
        // The same long frame time seen twice in a row is taken as a stale value.
        if (frameNs == lastSampleValue && frameNs > 16_000_000L) return;
        lastSampleValue = frameNs;
        int idx = head;
        sampleNs[idx] = frameNs;
        causes[idx] = CAUSE_NONE;
        head = (head + 1) & MASK;
        if (count < CAP) count++;

        // Spike: frame over 25ms and 2.5x the median, once 120 samples exist. Attribute cause.
        double ms = frameNs / 1e6;
        // p50Ms comes from the last compute(), not from this sample. With p50 at 16.7ms the
        // threshold is 41.75ms; with p50 at 8ms it is the 25ms floor.
        if (p50Ms > 0 && count > 120 && ms > Math.max(25.0, p50Ms * 2.5)) {
            int cause;
            // Priority is GC, then server tick, then render. The frame window is [nowNs - frameNs,
            // nowNs].
            if (GcMonitor.overlapped(nowNs - frameNs, nowNs)) cause = CAUSE_GC; // 3ms slack baked in
            else if (tickAvgNs > 45_000_000L) cause = CAUSE_SERVER_TICK; // >90% of budget
            else cause = CAUSE_RENDER;
            causes[idx] = (byte) cause;
            spikeAtNano = nowNs;
            spikeMs = ms;
            spikeCause = cause;
        }
    }

    public static int sampleCount() {
        return count;
    }

    /** i=0 newest. */
    public static double frameMs(int i) {
        // Out-of-range indexes return 0, which callers treat as no sample.
        if (i >= count) return 0;
        return sampleNs[(head - 1 - i) & MASK] / 1e6;
    }

    public static int frameCause(int i) {
        if (i >= count) return CAUSE_NONE;
        return causes[(head - 1 - i) & MASK];
    }

    public static void compute() {
        int n = count;
        // Below 8 samples, the previous snapshot is left as it is.
        if (n < 8) return;
        int shortCount = Math.min(SHORT_WINDOW, n);
        long sumNs = 0;
        for (int i = 0; i < shortCount; i++) sumNs += sampleNs[(head - 1 - i) & MASK];
        shortAvgMs = sumNs / (double) shortCount / 1e6;

        for (int i = 0; i < n; i++) scratch[i] = sampleNs[(head - 1 - i) & MASK];
        Arrays.sort(scratch, 0, n);
        // Each index is floor(n * q), clamped to n - 1. With n = 2048, p99 reads index 2027 and
        // p99.9 reads index 2045.
        p50Ms = scratch[(int) (n * 0.50)] / 1e6;
        p99Ms = scratch[Math.min(n - 1, (int) (n * 0.99))] / 1e6;
        p999Ms = scratch[Math.min(n - 1, (int) (n * 0.999))] / 1e6;
        // 1% low FPS: mean of the worst 1% of frame times, reported as FPS.
        int tail = Math.max(1, n / 100);
        long worst = 0;
        for (int i = n - tail; i < n; i++) worst += scratch[i];
        double worstMs = worst / (double) tail / 1e6;
        onePctLowFps = worstMs > 0 ? 1000.0 / worstMs : 0;
    }
}
