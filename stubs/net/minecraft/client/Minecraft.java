// Stand-in for Minecraft's client: only what Vitals calls; the host example sets its fields.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public LocalPlayer player = new LocalPlayer();
    public boolean windowActive = true;
    public MinecraftServer singleplayerServer = null; // null in multiplayer
    public long frameTimeNs = 0; // measured real length of the last frame
    public int fps = 0; // frames rendered in the last second

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public long getFrameTimeNs() {
        return frameTimeNs;
    }

    public int getFps() {
        return fps;
    }
}
