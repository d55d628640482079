// Stand-in for Minecraft's key mapping: the host presses a GLFW key code, the mapping bound to it counts the click.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int keyCode;
    private int clickCount = 0;

    public enum Category { MISC }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        // Name and category are dropped here, whereas the game keeps them.
        this.keyCode = keyCode;
        ALL.add(this);
    }

    /** The host's key press. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL) if (mapping.keyCode == keyCode) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
