// Stand-in for Minecraft's ChatFormatting, only the colours the mod uses (host stand-in, not the game's code).
package net.minecraft;

public enum ChatFormatting {
    GOLD, GRAY, GREEN, AQUA, LIGHT_PURPLE
}
