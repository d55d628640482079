/*
 * Records when each garbage collection was reported and how long it took, in a 64-slot ring, so
 * that frame code can ask whether a collection landed inside a frame. install adds one listener to
 * every collector bean that emits notifications. The listener runs on a JVM notification thread,
 * so ring writes and the scans in overlapped and countLastMinute share LOCK. The latest pause
 * length and time sit in volatile fields that are read without the lock. All times come from
 * System.nanoTime, so callers must pass values from that clock.
 */
package dev.jalnetro.vitals;

import com.sun.management.GarbageCollectionNotificationInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

import javax.management.NotificationEmitter;
import javax.management.openmbean.CompositeData;

/**
 * GC pauses arrive on a JVM callback thread, so the listener writes into a small
 * ring; overlap checks allow 3ms of slack after the frame window.
 */
public final class GcMonitor {
    private GcMonitor() {}

    private static final int CAP = 64;
    private static final long[] endNano = new long[CAP]; // System.nanoTime at notification
    private static final long[] pauseMs = new long[CAP];
    /**
     * Next slot to overwrite; after 64 collections the oldest entry is replaced.
     */
    private static int head = 0;
    private static final Object LOCK = new Object();

    /**
     * -1 means no collection has been seen yet, which Hud shows as "--".
     */
    private static volatile long lastPauseMs = -1;
    private static volatile long lastEndNano = 0;

    public static void install() {
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            // Collector beans that cannot emit notifications are skipped and never recorded.
            if (!(bean instanceof NotificationEmitter emitter)) continue;
            emitter.addNotificationListener((notification, handback) -> {
                // The listener also receives other notification types from the bean, and these are
                // ignored.
                if (!GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION
                        .equals(notification.getType())) return;
                GarbageCollectionNotificationInfo info =
                        GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData());
                long durationMs = info.getGcInfo().getDuration();
                long now = System.nanoTime();
                synchronized (LOCK) {
                    endNano[head] = now;
                    pauseMs[head] = durationMs;
                    head = (head + 1) % CAP;
                }
                lastPauseMs = durationMs;
                lastEndNano = now;
            }, null, null);
        }
    }

    /** True when a GC pause (plus 3ms posting-lag slack) overlaps the frame window. */
    public static boolean overlapped(long windowStartNano, long windowEndNano) {
        final long slackNano = 3_000_000L;
        synchronized (LOCK) {
            for (int i = 0; i < CAP; i++) {
                long end = endNano[i];
                // Zero marks a slot that was never written. Only the recorded end time is tested:
                // with a window of 100–120ms, an end at 122ms counts because of the slack, while
                // an end at 99ms does not.
                if (end == 0) continue;
                if (end >= windowStartNano && end <= windowEndNano + slackNano) return true;
            }
        }
        return false;
    }

    public static long lastPauseMs() {
        return lastPauseMs;
    }

    public static long secondsSinceLastGc(long now) {
        long last = lastEndNano;
        // Returns -1 before any collection. Division truncates, so 2.9s reads as 2, and the max
        // keeps the result from going negative.
        return last == 0 ? -1 : Math.max(0, (now - last) / 1_000_000_000L);
    }

    public static int countLastMinute(long now) {
        // Only entries still in the ring are counted, so the result never exceeds 64.
        long cutoff = now - 60L * 1_000_000_000L;
        int count = 0;
        synchronized (LOCK) {
            for (int i = 0; i < CAP; i++)
                if (endNano[i] != 0 && endNano[i] >= cutoff) count++;
        }
        return count;
    }
}
