// Stand-in for Minecraft's GUI renderer: draws into a java.awt image of the screen, SCALE pixels a gui px,
// and keeps the texts drawn in the frame.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public static final int SCALE = 2;
    private static final Color WORLD = new Color(0x5A7A99); // what the HUD is drawn over

    public final List<String> texts = new ArrayList<>();
    private final BufferedImage screen;
    private final int[] pixels;
    private final Graphics2D g;

    /** Clears the screen for a new frame. */
    public GuiGraphicsExtractor(BufferedImage screen) {
        this.screen = screen;
        pixels = ((DataBufferInt) screen.getRaster().getDataBuffer()).getData();
        g = screen.createGraphics();
        g.setColor(WORLD);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        hint(g);
    }

    static void hint(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public int guiWidth() {
        return screen.getWidth() / SCALE;
    }

    /** Blended by hand: java.awt's translucent fills make garbage, and its collections would show as spikes. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int alpha = argb >>> 24;
        int width = screen.getWidth();
        for (int y = y1 * SCALE; y < y2 * SCALE; y++) {
            for (int x = x1 * SCALE; x < x2 * SCALE; x++) {
                int under = pixels[y * width + x], blended = 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8)
                    blended |= (((under >> shift) & 0xFF) * (255 - alpha) + ((argb >> shift) & 0xFF) * alpha) / 255 << shift;
                pixels[y * width + x] = blended;
            }
        }
    }

    /** y is the top of the line; glyphs stand 7 gui px above their baseline. */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        texts.add(text);
        g.setFont(font.awt);
        if (shadow) {
            g.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            g.drawString(text, (x + 1) * SCALE, (y + 8) * SCALE);
        }
        g.setColor(new Color(argb, true));
        g.drawString(text, x * SCALE, (y + 7) * SCALE);
    }
}
