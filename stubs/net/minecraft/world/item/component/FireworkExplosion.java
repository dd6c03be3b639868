// Stand-in for Minecraft's FireworkExplosion: one star of a firework rocket (host stand-in, not the game's code).
package net.minecraft.world.item.component;

public record FireworkExplosion(Shape shape) {
    public enum Shape { SMALL_BALL }
}
