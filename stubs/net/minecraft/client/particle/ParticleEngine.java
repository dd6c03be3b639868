// Stand-in for Minecraft's ParticleEngine: a created particle is counted in the console log by id.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.HostLog;

public class ParticleEngine {
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        HostLog.clientParticle(options.id());
        return new Particle(20);
    }
}
