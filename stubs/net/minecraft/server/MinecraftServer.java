// Stand-in for Minecraft's integrated server: reports the average tick time the host gives it.
package net.minecraft.server;

public class MinecraftServer {
    private final long averageTickTimeNanos;

    public MinecraftServer(long averageTickTimeNanos) {
        this.averageTickTimeNanos = averageTickTimeNanos;
    }

    public long getAverageTickTimeNanos() {
        return averageTickTimeNanos;
    }
}
