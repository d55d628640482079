/*
 * Plays 16 ms frames with single long frames between and checks when the panel shows a spike row
 * and which cause it names: render, then gc after a collection, then tick with a 48 ms server.
 */
package dev.jalnetro.vitals;

import static dev.jalnetro.vitals.HudTest.panel;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class SpikeTest {
    /** A frame of MS ms, then enough frames for the panel to refresh. */
    static void spike(String ms) throws Exception {
        Main.run("frames 1 " + ms);
        Main.run("frames 26 16");
    }

    @Test
    void spikeRowNamesTheCause() throws Exception {
        Main.start();
        Main.run("frames 60 16");
        spike("70"); // before 120 samples
        Main.run("frames 40 16");
        assertFalse(panel().contains("spike"), panel());

        // 35 ms is over 25 ms but under 2.5 × 16 = 40 ms.
        spike("35"); // under 2.5 x p50
        assertFalse(panel().contains("spike"), panel());
        spike("70");
        // 0s: the panel is read 26 × 16 = 416 ms after the spike.
        assertTrue(panel().matches(".* spike render \\d+ms 0s ago"), panel());
        Main.run("gc");
        spike("70");
        assertTrue(panel().matches(".* spike gc \\d+ms 0s ago"), panel());
        Main.run("server 48");
        spike("70");
        assertTrue(panel().matches(".* spike tick \\d+ms 0s ago"), panel());
    }
}
