/*
 * Forces a collection, waits until GcMonitor counts it, then checks which frame windows the pause
 * overlaps and that counts age out after a minute.
 */
package dev.jalnetro.vitals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GcMonitorTest {
    @Test
    void pauseCountsForFramesItEndsInOrEndsUpTo3msAfter() throws Exception {
        GcMonitor.install();
        long before = System.nanoTime();
        int seen = GcMonitor.countLastMinute(before);
        System.gc();
        while (GcMonitor.countLastMinute(System.nanoTime()) == seen) Thread.onSpinWait();
        long after = System.nanoTime(); // the pause ended in [before, after]

        assertTrue(GcMonitor.overlapped(before, after));
        // The pause ended at most 3 ms after this frame's end, within the slack.
        assertTrue(GcMonitor.overlapped(before - 1_000_000_000L, after - 3_000_000L));
        Thread.sleep(50); // no later notification
        assertFalse(GcMonitor.overlapped(after + 1, after + 1_000_000_000L)); // no slack before the frame

        assertTrue(GcMonitor.countLastMinute(after) > seen);
        // 61 s later the pause has left the one-minute window.
        assertEquals(0, GcMonitor.countLastMinute(after + 61_000_000_000L));
    }
}
