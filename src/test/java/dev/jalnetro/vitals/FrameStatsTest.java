/*
 * Drives FrameStats directly: onSample takes a frame length in nanoseconds, compute refreshes the
 * statistics, and the tests pin percentiles, the 1% low, dropped samples and spike causes.
 */
package dev.jalnetro.vitals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Each test fills or marks the buffer itself, so the order they run in does not matter. */
class FrameStatsTest {
    static void sample(double ms, long tickAvgNs) {
        FrameStats.onSample(System.nanoTime(), Math.round(ms * 1e6), tickAvgNs);
    }

    static void fill(double ms) {
        // 2048 equal samples then compute, so the median the spike checks read is exactly ms.
        for (int i = 0; i < 2048; i++) sample(ms, -1);
        FrameStats.compute();
    }

    @Test
    void percentilesAndOnePercentLow() {
        for (int ms = 2048; ms >= 1; ms--) sample(ms, -1); // newest 1ms
        FrameStats.compute();
        assertEquals(16.5, FrameStats.shortAvgMs, 1e-9); // newest 32: 1..32
        // Sorted 1 to 2048, the median, p99 and p99.9 are elements 1024, 2027 and 2045, each the
        // floor of the fraction times 2048.
        assertEquals(1025, FrameStats.p50Ms, 1e-9);
        assertEquals(2028, FrameStats.p99Ms, 1e-9);
        assertEquals(2046, FrameStats.p999Ms, 1e-9);
        assertEquals(1000 / 2038.5, FrameStats.onePctLowFps, 1e-9); // mean of the worst 20
    }

    @Test
    void staleRepeatsAndSkippedFramesAreDropped() {
        sample(5, -1);
        sample(30.5, -1);
        sample(30.5, -1); // a long frame seen twice is stale
        assertEquals(30.5, FrameStats.frameMs(0));
        assertEquals(5, FrameStats.frameMs(1));
        sample(10, -1);
        sample(10, -1); // short repeats are real
        assertEquals(10, FrameStats.frameMs(1));
        FrameStats.skipNext(2);
        sample(11, -1);
        sample(12, -1);
        sample(13, -1);
        // skipNext(2) dropped 11 and 12, so 10 sits just behind 13.
        assertEquals(13, FrameStats.frameMs(0));
        assertEquals(10, FrameStats.frameMs(1));
    }

    @Test
    void spikeIsOverTheLargerOf25msAnd2Point5TimesP50() {
        // A p50 of 4 ms gives 2.5 × 4 = 10, so the 25 ms floor decides: 20 stays normal, 26 is a
        // spike.
        fill(4);
        sample(20, -1);
        assertEquals(FrameStats.CAUSE_NONE, FrameStats.frameCause(0));
        sample(26, -1);
        assertEquals(FrameStats.CAUSE_RENDER, FrameStats.frameCause(0));

        fill(16);
        // A p50 of 16 ms raises the bar to 40, over the 25 ms floor.
        sample(39, -1);
        assertEquals(FrameStats.CAUSE_NONE, FrameStats.frameCause(0));
        sample(41, 45_000_000L);
        assertEquals(FrameStats.CAUSE_RENDER, FrameStats.frameCause(0));
        sample(42, 45_000_001L);
        assertEquals(FrameStats.CAUSE_SERVER_TICK, FrameStats.frameCause(0));
    }
}
