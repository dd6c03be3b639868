/*
 * Draws the mushroom shell over the whole player model in third person. Each render copies the
 * parent model's pose onto a slightly inflated copy, captures its six parts into a ShellMesh and
 * defers the clipped drawing through ArtifactEffects. MushroomEffects.age decides whether the
 * shell shows and sets its height band and opacity.
 */
package dev.vellarex.client.mushroom;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.vellarex.VellaRex;
import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.mushroom.MushroomVisuals;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/** The translucent shell drawn over the player while the effect is active. */
public final class MushroomShellLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final RenderType SHELL = RenderType.entityTranslucentEmissive(
            VellaRex.id("textures/effect/mushroom_shell.png"));

    /**
     * Built once per layer, with the same slim or wide arms as the parent.
     */
    private final PlayerModel<AbstractClientPlayer> shell;

    public MushroomShellLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, boolean slim) {
        super(parent);
        this.shell = model(slim);
    }

    /** Inflated player model used for the body shell and the first-person arm shell. */
    public static PlayerModel<AbstractClientPlayer> model(boolean slim) {
        // A 1.05 cube deformation inflates every part, so the shell sits outside the skin; the
        // mesh is baked with a 64 by 64 texture layout.
        return new PlayerModel<>(LayerDefinition
                .create(PlayerModel.createMesh(new CubeDeformation(1.05F), slim), 64, 64).bakeRoot(), slim);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float walk, float amount, float partial, float age, float yaw, float pitch) {
        double elapsed = MushroomEffects.age(player, partial);
        if (MushroomVisuals.alpha(elapsed) <= 0 || player.isInvisible()) return;

        // Copies the parent's current pose so the shell follows the animated player.
        getParentModel().copyPropertiesTo(shell);
        ShellMesh mesh = new ShellMesh(pose.last().pose());
        shell.head.render(pose, mesh, light, 0);
        shell.body.render(pose, mesh, light, 0);
        shell.leftArm.render(pose, mesh, light, 0);
        shell.rightArm.render(pose, mesh, light, 0);
        shell.leftLeg.render(pose, mesh, light, 0);
        shell.rightLeg.render(pose, mesh, light, 0);
        // Drawing is handed to ArtifactEffects.defer with a new PoseStack; the lambda holds the
        // captured mesh and the elapsed time, and writes to the buffer source it is given.
        ArtifactEffects.defer(new PoseStack(), (ignored, late) -> mesh.draw(late.getBuffer(SHELL),
                MushroomVisuals.bottom(elapsed), MushroomVisuals.top(elapsed), MushroomVisuals.alpha(elapsed)));
    }
}
