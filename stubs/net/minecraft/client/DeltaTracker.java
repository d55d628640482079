// Stand-in for Minecraft's frame delta tracker: Vitals only hands it on.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
}
