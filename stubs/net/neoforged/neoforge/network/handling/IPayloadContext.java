// Stand-in for NeoForge's IPayloadContext: who receives a payload and on which side.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the client's own player for client-bound payloads, the sender for server-bound ones. */
    Player player();
}
