/*
 * Plays 60 frames of 30 ms with a 20 ms server and one collection, then matches the panel's joined
 * texts against its full layout, allowing for timing jitter; without a server the tick part goes.
 */
package dev.jalnetro.vitals;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class HudTest {
    static String panel() {
        return String.join(" ", Main.screen.texts);
    }

    @Test
    void panelShowsWhatTheFramesMeasured() throws Exception {
        Main.start();
        Main.run("server 20");
        Main.run("gc");
        Main.run("frames 60 30");
        Matcher m = Pattern.compile("(\\d+) fps (\\d+) 1% low frame ([\\d.]+)ms ([\\d.]+)ms p99 "
                + "tick 20.0ms heap \\d+\\.\\d/\\d+G \\d+ms [12]s gc").matcher(panel());
        assertTrue(m.matches(), panel());
        // Frames of at least 30 ms give at most 34 ends within a second, nominally 33.
        assertTrue(Integer.parseInt(m.group(1)) >= 20 && Integer.parseInt(m.group(1)) <= 34, m.group(1));
        assertTrue(Integer.parseInt(m.group(2)) >= 10 && Integer.parseInt(m.group(2)) <= 34, m.group(2));
        assertTrue(Double.parseDouble(m.group(3)) >= 30 && Double.parseDouble(m.group(3)) < 35, m.group(3));
        assertTrue(Double.parseDouble(m.group(4)) >= 30 && Double.parseDouble(m.group(4)) < 50, m.group(4));

        Main.run("server off");
        Main.run("frames 20 30");
        assertFalse(panel().contains("tick"), panel());
    }
}
