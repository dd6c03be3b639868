package dev.vellarex.client.beacon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * First-person channeling: both arms reach in from below the view and hold the Beacon between the
 * palms. The same grip, turned into the world, is where the held beam starts.
 */
final class BeaconHands {
    /** The palms in view space (x right, y up, -z ahead). */
    private static final Vec3 RIGHT_PALM = new Vec3(0.13, -0.34, -0.55), LEFT_PALM = new Vec3(-0.13, -0.34, -0.55);
    private static final Vec3 AHEAD = new Vec3(0, 0, -1);

    private BeaconHands() {}

    /** The view-space grip; the hands rise and fall a little with time. */
    private static BeaconGrip.Hold viewGrip(float time) {
        Vec3 breath = new Vec3(0, Math.sin(time * 0.1) * 0.004, 0);
        return BeaconGrip.between(RIGHT_PALM.add(breath), LEFT_PALM.add(breath), AHEAD);
    }

    /**
     * The first-person grip in world coordinates. The pose maps world positions to camera-relative
     * ones, so its inverse gives the camera position; the camera's rotation turns view axes into world axes.
     */
    static BeaconGrip.Hold worldBeamGrip(PoseStack pose, float partial) {
        Minecraft mc = Minecraft.getInstance();
        BeaconGrip.Hold view = viewGrip(mc.player.tickCount + partial);
        Quaternionf rotation = mc.gameRenderer.getMainCamera().rotation();
        Vec3 camera = new Vec3(new Matrix4f(pose.last().pose()).invert().transformPosition(new Vector3f()));
        return new BeaconGrip.Hold(camera.add(turn(rotation, view.centre())), turn(rotation, view.right()), turn(rotation, view.up()),
                turn(rotation, view.forward()), view.size());
    }

    private static Vec3 turn(Quaternionf rotation, Vec3 v) { return new Vec3(rotation.transform(v.toVector3f())); }

    /** Draws both arms of the channel hand's owner and the Beacon held between them. */
    static void render(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        float time = player.tickCount + event.getPartialTick();
        if (mc.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer) {
            arm(pose, renderer.getModel().rightArm, RIGHT_PALM, 1, () -> renderer.renderRightHand(pose, buffers, light, player));
            arm(pose, renderer.getModel().leftArm, LEFT_PALM, -1, () -> renderer.renderLeftHand(pose, buffers, light, player));
        }
        BeaconGrip.Hold grip = viewGrip(time);
        pose.pushPose();
        pose.translate(grip.centre().x, grip.centre().y, grip.centre().z);
        pose.mulPose(grip.rotation());
        pose.scale(grip.size(), grip.size(), grip.size());
        BeaconModel.render(pose, buffers, time, false, new Vector3f(0, 0, 1));
        var beam = BeaconGrip.channel(player);
        if (beam != null && beam.firing()) BeaconModel.firingGlow(pose, buffers, time);
        pose.popPose();
    }

    /**
     * Lays an arm from its shoulder, below and beside the view, toward its palm. The arm hangs along
     * its own +y from its pivot, which is moved onto the shoulder.
     */
    private static void arm(PoseStack pose, ModelPart part, Vec3 palm, int side, Runnable draw) {
        part.resetPose();
        Vec3 shoulder = new Vec3(side * 0.38, -0.78, -0.12);
        Vec3 along = palm.subtract(shoulder).normalize();
        pose.pushPose();
        pose.translate(shoulder.x, shoulder.y, shoulder.z);
        pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) along.x, (float) along.y, (float) along.z));
        pose.translate(-part.x / 16, -part.y / 16, -part.z / 16);
        draw.run();
        pose.popPose();
    }
}
