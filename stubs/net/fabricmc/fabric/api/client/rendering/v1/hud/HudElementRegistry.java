// Stand-in for Fabric API's HUD element registry: the HUD layers in order, which the host renders each frame.
// Vanilla chat is the one vanilla layer here, and it draws nothing.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    private static final List<Identifier> ids = new ArrayList<>(List.of(VanillaHudElements.CHAT));
    private static final List<HudElement> elements = new ArrayList<>(List.of((graphics, deltaTracker) -> {}));

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        int i = ids.indexOf(beforeThis);
        ids.add(i, id);
        elements.add(i, element);
    }

    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : elements) element.render(graphics, deltaTracker);
    }
}
