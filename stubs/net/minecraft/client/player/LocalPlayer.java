// Stand-in for Minecraft's LocalPlayer: the client's own player. Each tick its movement keys (set by the
// host, e.g. the console's walk) become its Input, MovementInputUpdateEvent lets mods change it, and using
// an item slows it to a fifth, as the game's client does before moving the player by it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    /** The movement keys held: left (-1 right) and forward (-1 back). */
    public float keyLeft, keyForward;

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    @Override
    public void tick() {
        super.tick();
        input.leftImpulse = keyLeft;
        input.forwardImpulse = keyForward;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        if (isUsingItem() && !isPassenger()) {
            input.leftImpulse *= 0.2F;
            input.forwardImpulse *= 0.2F;
        }
    }
}
