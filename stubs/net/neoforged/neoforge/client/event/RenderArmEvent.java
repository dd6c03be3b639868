// Stand-in for NeoForge's RenderArmEvent: a bare first-person arm about to be drawn.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderArmEvent extends Event implements ICancellableEvent {
    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final AbstractClientPlayer player;
    private final HumanoidArm arm;

    /**
     * Unlike NeoForge's event, this stub carries no packed light, so there is no getPackedLight.
     */
    public RenderArmEvent(PoseStack pose, MultiBufferSource buffers, AbstractClientPlayer player, HumanoidArm arm) {
        this.pose = pose; this.buffers = buffers; this.player = player; this.arm = arm;
    }

    public PoseStack getPoseStack() { return pose; }
    public MultiBufferSource getMultiBufferSource() { return buffers; }
    public AbstractClientPlayer getPlayer() { return player; }
    public HumanoidArm getArm() { return arm; }
}
