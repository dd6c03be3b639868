// Stand-in for Minecraft's Vec3i: an integer vector (a face normal).
package net.minecraft.core;

public record Vec3i(int getX, int getY, int getZ) {}
