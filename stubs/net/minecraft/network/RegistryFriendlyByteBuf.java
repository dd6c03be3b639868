// Stand-in for Minecraft's RegistryFriendlyByteBuf (registry access is not needed here) (host stand-in, not the game's code).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {}
    public RegistryFriendlyByteBuf(FriendlyByteBuf source) { super(source); }
}
