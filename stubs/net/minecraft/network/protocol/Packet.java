// Stand-in for Minecraft's Packet: a message for the other side (host stand-in, not the game's code).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
