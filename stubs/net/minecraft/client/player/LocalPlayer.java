// Stand-in for Minecraft's local player: shows action bar messages on standard output.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public void sendOverlayMessage(Component message) {
        System.out.println("[action bar] " + message.getString());
    }
}
