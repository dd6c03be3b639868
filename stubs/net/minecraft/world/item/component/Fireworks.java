// Stand-in for Minecraft's Fireworks component: flight duration and explosion stars of a rocket (host stand-in, not the game's code).
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
