// Stand-in for Minecraft's ServerLevel: the server side of the host's one level.
package net.minecraft.server.level;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.HostLog;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }

    /**
     * Only logs, ignoring spread and speed, and returns count; Minecraft returns how many players
     * it was sent to.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        HostLog.line("particles", String.format(Locale.ROOT, "%s x%d at %s", particle.id(), count, HostLog.pos(x, y, z)));
        return count;
    }
}
