// Stand-in for Minecraft's font: a java.awt font 8 gui px high, measured as GuiGraphicsExtractor draws it.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

public class Font {
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8 * GuiGraphicsExtractor.SCALE);

    /** Loads the glyphs before the first frame, as the game loads its fonts at start. */
    public Font() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        GuiGraphicsExtractor.hint(g);
        g.setFont(awt);
        g.drawString("0", 0, 0);
    }

    public int width(String text) {
        return (int) Math.ceil(awt.getStringBounds(text, CONTEXT).getWidth() / GuiGraphicsExtractor.SCALE);
    }
}
