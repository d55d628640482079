/*
 * Client entry point that hooks GC notifications, registers two key bindings and attaches the HUD
 * layer. Key presses are drained at the end of each client tick. The toggle flips the visible
 * flag, which Hud reads on every render. The export key writes a CSV file synchronously on the
 * client thread.
 */
package dev.jalnetro.vitals;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * Client entry point: installs the GC listener, registers the HUD toggle and
 * CSV export keys, and attaches the HUD layer just before chat.
 */
public final class VitalsClient implements ClientModInitializer {
    public static final String MOD_ID = "vitals";

    /**
     * Starts shown; only the tick handler below changes it.
     */
    private static boolean visible = true;

    public static boolean visible() {
        return visible;
    }

    @Override
    public void onInitializeClient() {
        GcMonitor.install();

        KeyMapping toggle = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.vitals.toggle", InputConstants.Type.KEYSYM,
                297, KeyMapping.Category.MISC)); // F8
        KeyMapping export = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.vitals.export", InputConstants.Type.KEYSYM,
                298, KeyMapping.Category.MISC)); // F9

        // The while loops drain every press queued since the last tick. Two toggle presses within
        // one tick leave visibility unchanged, and each export press calls dump separately.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (toggle.consumeClick()) visible = !visible;
            while (export.consumeClick()) CsvExport.dump();
        });

        // Frame sampling happens inside Hud.render, so samples are collected only as often as this
        // layer is rendered.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(MOD_ID, "hud"), Hud::render);
    }
}
