/*
 * Draws a compact stats panel in the top-right corner and feeds one frame sample into FrameStats
 * on every HUD render. render records the sample before checking visibility, so the buffer keeps
 * filling while the panel is hidden. refresh recomputes text and colour levels at most every 400ms
 * and caches them in static fields. draw and its helpers only lay out that cached state and the
 * raw sample buffer. The tick and spike rows appear only when their cached text is non-null, and
 * the panel height is derived from that row count.
 */
package dev.jalnetro.vitals;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.MinecraftServer;

/**
 * Top-right overlay: FPS, 1% low, frame-time sparkline, p99, tick budget, heap,
 * GC and the last spike. Attached as a HUD layer before chat.
 */
public final class Hud {
    private Hud() {}

    // Palette (ARGB).
    private static final int BG = 0xD0121417;
    private static final int BORDER = 0x1AFFFFFF;
    private static final int INK = 0xFFFFFFFF;
    private static final int INK_SOFT = 0xFFC3C2B7;
    private static final int INK_MUTED = 0xFF898781;
    private static final int GOOD = 0xFF0CA30C;
    private static final int WARN = 0xFFFAB219;
    private static final int SERIOUS = 0xFFEC835A;
    private static final int CRITICAL = 0xFFD03B3B;
    private static final int TICK_BLUE = 0xFF3987E5;
    private static final int SPARK = 0x59FFFFFF;
    private static final int SPARK_REF = 0x26FFFFFF; // 60fps reference line
    private static final int BAR_TRACK = 0x26FFFFFF;
    private static final int W = 158; // panel width
    private static final int PAD = 7;
    private static final int ROW = 11;
    /**
     * Upper limit on sparkline bars, one pixel column each; the drawable width of 144 (158 minus
     * twice the padding) is wider, so 120 applies.
     */
    private static final int SPARK_N = 120;
    private static final int SPARK_H = 16;
    private static final int MARGIN = 8;

    /**
     * Starting at 0 makes the first visible render refresh straight away.
     */
    private static long nextRefresh = 0;

    // Cached strings + levels, refreshed ~400ms.
    private static String fpsText = "--", lowText = "--";
    private static String frameText = "--", p99Text = "--";
    /**
     * A null tickText hides the tick row in draw.
     */
    private static String tickText = null; private static double tickFrac = 0; private static int tickState = GOOD;
    private static String heapText = "--", gcText = "--";
    private static String spikeText = null; private static int spikeColor = INK_MUTED;
    private static int fpsState = GOOD;
    /**
     * Starts at 20ms and eases toward the target set in refresh.
     */
    private static double sparkMaxMs = 20.0;

    public static void render(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker) {
        long now = System.nanoTime();
        Minecraft mc = Minecraft.getInstance();
        // This is renewed on every inactive frame, so nothing is recorded while the window is
        // unfocused, and the first two frames after focus returns are also dropped.
        if (!mc.isWindowActive()) {
            // Window inactive: drop the next two samples.
            FrameStats.skipNext(2);
        } else {
            MinecraftServer server = mc.getSingleplayerServer();
            // -1 when there is no integrated server; FrameStats only checks tick time above 45ms,
            // so -1 never attributes a spike to the tick.
            long tickNs = server != null ? server.getAverageTickTimeNanos() : -1;
            FrameStats.onSample(now, mc.getFrameTimeNs(), tickNs);
        }

        // Returns only after sampling, so hiding the panel does not pause data collection.
        if (!VitalsClient.visible()) return;
        if (now >= nextRefresh) {
            refresh(now, mc);
            // The next refresh is scheduled from this frame rather than from the previous
            // deadline, so refreshes drift to the first frame at least 400ms later.
            nextRefresh = now + 400_000_000L;
        }
        draw(extractor, mc.font);
    }

    private static void refresh(long now, Minecraft mc) {
        FrameStats.compute();
        fpsText = Integer.toString(mc.getFps());
        // onePctLowFps stays 0 until compute has seen at least 8 samples, which shows as "--".
        lowText = FrameStats.onePctLowFps > 0 ? Integer.toString((int) Math.round(FrameStats.onePctLowFps)) : "--";
        frameText = FrameStats.shortAvgMs > 0 ? fmt1(FrameStats.shortAvgMs) : "--";
        p99Text = FrameStats.p99Ms > 0 ? fmt1(FrameStats.p99Ms) : "--";
        // The FPS dot colour follows p99 rather than the FPS counter: up to 20ms is good, up to
        // 33.4ms is a warning, and anything above is serious.
        fpsState = FrameStats.p99Ms <= 20.0 ? GOOD : FrameStats.p99Ms <= 33.4 ? WARN : SERIOUS;

        // Sparkline ceiling: p99.9 tracker with headroom, smoothed.
        double ceil = Math.max(8.0, Math.min(50.0, FrameStats.p999Ms * 1.3));
        // The target is p99.9 times 1.3, clamped to 8–50ms, and each refresh closes 30% of the
        // gap. Starting at 20 with a target of 8 gives 20 + (8 - 20) * 0.3 = 16.4.
        sparkMaxMs += (ceil - sparkMaxMs) * 0.3;

        MinecraftServer server = mc.getSingleplayerServer();
        if (server != null) {
            double tickMs = server.getAverageTickTimeNanos() / 1e6;
            tickText = fmt1(tickMs);
            // Fraction of the 50ms tick budget, capped at 1. A 35ms tick gives 0.7 and the WARN
            // colour.
            tickFrac = Math.min(1.0, tickMs / 50.0);
            tickState = tickMs < 30 ? GOOD : tickMs < 45 ? WARN : SERIOUS;
        } else {
            tickText = null;
        }

        Runtime rt = Runtime.getRuntime();
        // Values are in GiB, so the text reads like "1.5/4G".
        double used = (rt.totalMemory() - rt.freeMemory()) / (1024.0 * 1024 * 1024);
        double max = rt.maxMemory() / (1024.0 * 1024 * 1024);
        heapText = String.format(Locale.ROOT, "%.1f/%.0fG", used, max);
        long pause = GcMonitor.lastPauseMs();
        long ago = GcMonitor.secondsSinceLastGc(now);
        gcText = pause < 0 ? "--" : String.format(Locale.ROOT, "%dms %ds", pause, ago);

        long spikeAge = (now - FrameStats.spikeAtNano) / 1_000_000_000L;
        // spikeAtNano stays 0 until the first spike, which gives a huge age, but CAUSE_NONE hides
        // the row in that case anyway. After 10 seconds the row disappears.
        if (FrameStats.spikeCause == FrameStats.CAUSE_NONE || spikeAge > 10) {
            spikeText = null;
        } else {
            String tag = switch (FrameStats.spikeCause) {
                case FrameStats.CAUSE_GC -> "gc";
                case FrameStats.CAUSE_SERVER_TICK -> "tick";
                default -> "render";
            };
            spikeColor = switch (FrameStats.spikeCause) {
                case FrameStats.CAUSE_GC -> WARN;
                case FrameStats.CAUSE_SERVER_TICK -> TICK_BLUE;
                default -> CRITICAL;
            };
            spikeText = String.format(Locale.ROOT, "%s %.0fms %ds ago", tag, FrameStats.spikeMs, spikeAge);
        }
    }

    private static void draw(GuiGraphicsExtractor out, Font font) {
        // The frame and heap rows are always present. With both optional rows, rows is 4 and h =
        // 14 + 11 + 16 + 3 + 44 = 88.
        int rows = 2 + (tickText != null ? 1 : 0) + (spikeText != null ? 1 : 0);
        // Padding, the FPS row and the sparkline come before the counted rows.
        int h = PAD * 2 + ROW + SPARK_H + 3 + rows * ROW;
        // The right edge sits MARGIN pixels in from the screen edge, so x0 is guiWidth - 166.
        int x0 = out.guiWidth() - W - MARGIN;
        int y0 = MARGIN;
        panel(out, x0, y0, W, h);

        int y = y0 + PAD;
        int lx = x0 + PAD;
        // Right-aligned values end at this x.
        int rx = x0 + W - PAD;

        // Row 1: FPS tinted by p99, 1% low right.
        dot(out, lx, y + 2, fpsState);
        out.text(font, fpsText, lx + 8, y, INK, false);
        out.text(font, "fps", lx + 8 + font.width(fpsText) + 3, y, INK_MUTED, false);
        rightPair(out, font, "1% low", lowText, rx, y, INK);
        y += ROW;

        // Sparkline, newest right.
        sparkline(out, lx, y, W - PAD * 2, SPARK_H);
        y += SPARK_H + 3;

        // Row 2: frame | p99.
        out.text(font, "frame", lx, y, INK_MUTED, false);
        out.text(font, frameText, lx + 34, y, INK_SOFT, false);
        rightPair(out, font, "p99", p99Text, rx, y, INK);
        y += ROW;

        // Row 3: tick budget bar (integrated server only).
        if (tickText != null) {
            out.text(font, "tick", lx, y, INK_MUTED, false);
            int barX = lx + 34;
            int barW = 40;
            out.fill(barX, y + 2, barX + barW, y + 7, BAR_TRACK);
            // A tickFrac of 0.7 fills 28 of the 40px; at 0 only the track is drawn.
            int fill = (int) Math.round(barW * tickFrac);
            if (fill > 0) out.fill(barX, y + 2, barX + fill, y + 7, tickState);
            // An empty label makes rightPair draw only the right-aligned value.
            rightPair(out, font, "", tickText, rx, y, INK_SOFT);
            y += ROW;
        }

        // Row 4: heap + last GC right.
        out.text(font, "heap", lx, y, INK_MUTED, false);
        out.text(font, heapText, lx + 34, y, INK_SOFT, false);
        rightPair(out, font, "gc", gcText, rx, y, INK_SOFT);
        y += ROW;

        // Row 5: last spike.
        if (spikeText != null) {
            dot(out, lx, y + 2, spikeColor);
            out.text(font, "spike", lx + 8, y, INK_MUTED, false);
            rightPair(out, font, "", spikeText, rx, y, INK_SOFT);
        }
    }

    private static void panel(GuiGraphicsExtractor out, int x, int y, int w, int h) {
        // The three fills cover the body while leaving the four corner pixels empty. The border
        // strips are then drawn over the outer edge of that fill, so the corners stay clipped.
        out.fill(x + 1, y, x + w - 1, y + h, BG); // corner-clipped fill
        out.fill(x, y + 1, x + 1, y + h - 1, BG);
        out.fill(x + w - 1, y + 1, x + w, y + h - 1, BG);
        out.fill(x + 1, y, x + w - 1, y + 1, BORDER); // 1px border
        out.fill(x + 1, y + h - 1, x + w - 1, y + h, BORDER);
        out.fill(x, y + 1, x + 1, y + h - 1, BORDER);
        out.fill(x + w - 1, y + 1, x + w, y + h - 1, BORDER);
    }

    /** Small 4px marker with clipped corners. */
    private static void dot(GuiGraphicsExtractor out, int x, int y, int color) {
        out.fill(x + 1, y, x + 3, y + 4, color);
        out.fill(x, y + 1, x + 1, y + 3, color);
        out.fill(x + 3, y + 1, x + 4, y + 3, color);
    }

    /**
     * The value is right-aligned to rightX, and the label ends 4px to its left in the muted
     * colour.
     */
    private static void rightPair(GuiGraphicsExtractor out, Font font, String label, String value, int rightX, int y, int valueColor) {
        int valueW = font.width(value);
        out.text(font, value, rightX - valueW, y, valueColor, false);
        if (!label.isEmpty()) {
            out.text(font, label, rightX - valueW - 4 - font.width(label), y, INK_MUTED, false);
        }
    }

    private static void sparkline(GuiGraphicsExtractor out, int x, int y, int w, int h) {
        // 60fps reference line.
        double ref60 = 16.7;
        // The 60fps line is drawn only when it sits below 95% of the ceiling, so it never lands on
        // the top edge.
        if (ref60 <= sparkMaxMs * 0.95) {
            // Measured up from the bottom: with h 16 and ceiling 20, round(16 * 0.835) = 13, so ry
            // = y + 3.
            int ry = y + h - (int) Math.round(h * (ref60 / sparkMaxMs));
            out.fill(x, ry, x + w, ry + 1, SPARK_REF);
        }
        int n = Math.min(SPARK_N, w);
        for (int i = 0; i < n; i++) {
            double ms = FrameStats.frameMs(i); // newest at i=0, drawn rightmost
            if (ms <= 0) continue;
            // Frames above the ceiling are clamped to full height, and ceil gives any positive
            // frame at least one pixel; 10ms against a 20ms ceiling gives 8px.
            int barH = (int) Math.ceil(h * (Math.min(ms, sparkMaxMs) / sparkMaxMs));
            if (barH < 1) barH = 1;
            int color = switch (FrameStats.frameCause(i)) {
                case FrameStats.CAUSE_GC -> WARN;
                case FrameStats.CAUSE_SERVER_TICK -> TICK_BLUE;
                case FrameStats.CAUSE_RENDER -> CRITICAL;
                default -> SPARK;
            };
            // i = 0 lands on the last column x + w - 1, and older samples step one pixel to the
            // left.
            int bx = x + w - 1 - i;
            out.fill(bx, y + h - barH, bx + 1, y + h, color);
        }
    }

    private static String fmt1(double ms) {
        return String.format(Locale.ROOT, "%.1fms", ms);
    }
}
