/*
 * Writes the rolling frame buffer and a snapshot of frame, GC and heap figures to a timestamped
 * CSV file in a vitals folder under the game directory, then reports the outcome on screen or on
 * stdout. dump first recomputes the FrameStats percentiles so that the header metrics match the
 * rows. It then writes header lines prefixed with '#', followed by one row per buffered sample
 * from oldest to newest. An IOException from creating the folder or writing the file becomes a
 * failure message and does not propagate.
 */
package dev.jalnetro.vitals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Export key handler: dumps the buffered samples to vitals/vitals-<timestamp>.csv. */
final class CsvExport {
    private CsvExport() {}

    /**
     * The name only has one-second resolution, so two exports in the same second resolve to the
     * same path, and Files.writeString with default options replaces the earlier file.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    static void dump() {
        // Read from System.nanoTime, the same clock GcMonitor stamps with, so the one-minute GC
        // count is measured back from the start of the export.
        long now = System.nanoTime();
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve("vitals");
            // createDirectories succeeds when the folder already exists, so repeated exports do
            // not fail here.
            Files.createDirectories(dir);
            String name = "vitals-" + STAMP.format(LocalDateTime.now()) + ".csv";
            Path file = dir.resolve(name);
            // compute leaves the snapshot untouched when fewer than 8 samples exist, so the header
            // then carries the previous values, or zeros if none were ever computed.
            FrameStats.compute();

            StringBuilder out = new StringBuilder(96 * 1024);
            out.append("# Vitals session export\n");
            out.append("# exported_at,").append(LocalDateTime.now()).append('\n');
            appendMetric(out, "avg_ms", FrameStats.shortAvgMs);
            appendMetric(out, "p50_ms", FrameStats.p50Ms);
            appendMetric(out, "p99_ms", FrameStats.p99Ms);
            appendMetric(out, "p999_ms", FrameStats.p999Ms);
            appendMetric(out, "one_pct_low_fps", FrameStats.onePctLowFps);
            out.append("# gc_last_pause_ms,").append(GcMonitor.lastPauseMs()).append('\n');
            out.append("# gc_count_last_minute,").append(GcMonitor.countLastMinute(now)).append('\n');
            Runtime rt = Runtime.getRuntime();
            // Integer division truncates to whole MB, for example 1,610,612,736 bytes used gives
            // 1536.
            out.append("# heap_used_mb,").append((rt.totalMemory() - rt.freeMemory()) / (1024 * 1024)).append('\n');
            out.append("# heap_max_mb,").append(rt.maxMemory() / (1024 * 1024)).append('\n');

            out.append("sample,frame_ms,cause\n");
            int n = FrameStats.sampleCount();
            int written = 0;
            // frameMs(i) counts back from the newest sample, so starting at n-1 walks from oldest
            // to newest.
            for (int i = n - 1; i >= 0; i--) { // oldest first
                double ms = FrameStats.frameMs(i);
                // Skipped entries do not advance written, so the sample column stays contiguous
                // from 0.
                if (ms <= 0) continue;
                String cause = switch (FrameStats.frameCause(i)) {
                    case FrameStats.CAUSE_GC -> "gc";
                    case FrameStats.CAUSE_SERVER_TICK -> "tick";
                    case FrameStats.CAUSE_RENDER -> "render";
                    default -> ""; // none
                };
                // Locale.ROOT keeps a dot as the decimal separator, so locales that use a comma
                // cannot split one value across two CSV columns.
                out.append(written++).append(',')
                        .append(String.format(Locale.ROOT, "%.3f", ms)).append(',')
                        .append(cause).append('\n');
            }
            Files.writeString(file, out.toString());
            toast("Vitals: " + written + " samples -> vitals/" + name);
        } catch (IOException e) {
            toast("Vitals: export failed (" + e.getMessage() + ")");
        }
    }

    /**
     * Uses the same locale-independent three-decimal form as the rows, for example avg 16.66666
     * becomes "# avg_ms,16.667".
     */
    private static void appendMetric(StringBuilder out, String name, double value) {
        out.append("# ").append(name).append(',')
                .append(String.format(Locale.ROOT, "%.3f", value)).append('\n');
    }

    /**
     * Reads the public player field reflectively and calls sendOverlayMessage on it. When there is
     * no player or a reflective lookup fails, the message goes to stdout with a [vitals] prefix.
     */
    private static void toast(String msg) {
        try { // overlay message via reflection; falls back to stdout
            Object player = Minecraft.class.getField("player").get(Minecraft.getInstance());
            if (player != null) {
                player.getClass().getMethod("sendOverlayMessage", Component.class)
                        .invoke(player, Component.literal(msg));
                return;
            }
        } catch (ReflectiveOperationException ignored) { /* fall through */ }
        System.out.println("[vitals] " + msg);
    }
}
