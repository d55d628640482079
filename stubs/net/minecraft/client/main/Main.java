// Host example: does for Vitals what Minecraft with Fabric Loader does. It starts the client entrypoint
// named in fabric.mod.json on the class path, then plays the game from a script (a file argument or
// standard input), the working directory being the game directory. One command a line:
//   frames N MS      N frames of MS ms real time each: a client tick, then the HUD on a fresh screen
//   server MS | off  a singleplayer world whose integrated server averages MS ms a tick / none
//   focus off | on   the game window loses / regains focus
//   gc               the next frame begins with a full collection
//   key F8           press a key
//   shot FILE        save the last frame's screen as PNG and print the texts drawn in it
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private Main() {}

    private static final Minecraft mc = Minecraft.getInstance();
    private static final BufferedImage image = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
    private static final ArrayDeque<Long> frameEnds = new ArrayDeque<>(); // for fps
    private static boolean gcNext = false;

    /** The last frame's screen. */
    public static GuiGraphicsExtractor screen;

    public static void main(String[] args) throws Exception {
        start();
        try (BufferedReader script = new BufferedReader(args.length > 0
                ? Files.newBufferedReader(Path.of(args[0])) : new InputStreamReader(System.in))) {
            for (String line; (line = script.readLine()) != null; ) run(line);
        }
    }

    /** Creates the client entrypoint named in fabric.mod.json and initialises it. */
    public static void start() throws Exception {
        String json;
        try (InputStream in = Main.class.getResourceAsStream("/fabric.mod.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first client entrypoint, given as a plain string, is run. Fabric Loader runs
        // every one listed, including entries in object form.
        Matcher client = Pattern.compile("\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(json);
        if (!client.find()) throw new IllegalStateException("fabric.mod.json names no client entrypoint");
        ((ClientModInitializer) Class.forName(client.group(1)).getDeclaredConstructor().newInstance())
                .onInitializeClient();
    }

    /** Runs one script command. */
    public static void run(String line) throws IOException {
        String[] word = line.trim().split("\\s+");
        switch (word[0]) {
            case "" -> {}
            case "frames" -> {
                long start = System.nanoTime(), lengthNs = Long.parseLong(word[2]) * 1_000_000L;
                // Back to back: a frame starts where the last one ended, that one's render included.
                for (int i = Integer.parseInt(word[1]); i > 0; i--) start = frame(start, lengthNs);
            }
            case "server" -> mc.singleplayerServer = word[1].equals("off") ? null
                    : new MinecraftServer(Long.parseLong(word[1]) * 1_000_000L);
            case "focus" -> mc.windowActive = word[1].equals("on");
            case "gc" -> gcNext = true;
            case "key" -> KeyMapping.click(289 + Integer.parseInt(word[1].substring(1))); // GLFW F1 = 290
            case "shot" -> {
                ImageIO.write(image, "png", new File(word[1]));
                System.out.println(word[1] + ": " + String.join("  ", screen.texts));
            }
            default -> throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    /** Runs one frame from start, returns its end. */
    private static long frame(long start, long lengthNs) {
        if (gcNext) System.gc();
        gcNext = false;
        ClientTickEvents.END_CLIENT_TICK.fire(mc);
        for (long left; (left = start + lengthNs - System.nanoTime()) > 0; ) LockSupport.parkNanos(left);
        long end = System.nanoTime();
        mc.frameTimeNs = end - start;
        frameEnds.add(end);
        while (frameEnds.peek() <= end - 1_000_000_000L) frameEnds.poll();
        mc.fps = frameEnds.size();
        screen = new GuiGraphicsExtractor(image);
        HudElementRegistry.render(screen, DeltaTracker.ZERO);
        return end;
    }
}
