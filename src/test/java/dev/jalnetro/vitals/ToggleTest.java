/*
 * Checks that F8 hides the panel without stopping sampling, and which frames around a focus change
 * are sampled.
 */
package dev.jalnetro.vitals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class ToggleTest {
    @Test
    void f8HidesThePanelWhileFramesAreStillSampled() throws Exception {
        Main.start();
        Main.run("frames 10 16");
        int samples = FrameStats.sampleCount();
        Main.run("key F8");
        Main.run("frames 5 16");
        assertTrue(Main.screen.texts.isEmpty(), Main.screen.texts.toString());
        assertEquals(samples + 5, FrameStats.sampleCount());
        Main.run("key F8");
        Main.run("frames 1 16");
        // One frame after the second press already draws the panel, its fps label among the texts.
        assertTrue(Main.screen.texts.contains("fps"), Main.screen.texts.toString());

        // Unfocused frames, and the two after focus returns, are not sampled.
        Main.run("focus off");
        Main.run("frames 3 16");
        Main.run("focus on");
        Main.run("frames 3 16");
        // 5 hidden frames, 1 visible, none unfocused, and only the third frame after focus
        // returns: 7.
        assertEquals(samples + 7, FrameStats.sampleCount());
    }
}
