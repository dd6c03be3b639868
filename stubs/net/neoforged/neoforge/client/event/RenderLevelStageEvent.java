// Stand-in for NeoForge's RenderLevelStageEvent: a stage of the level render, with its matrices and camera.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack pose;
    private final Matrix4f modelView;
    private final DeltaTracker partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack pose, Matrix4f modelView, DeltaTracker partialTick, Camera camera) {
        this.stage = stage; this.pose = pose; this.modelView = modelView; this.partialTick = partialTick; this.camera = camera;
    }

    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return pose; }
    public Matrix4f getModelViewMatrix() { return modelView; }
    public DeltaTracker getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }

    public record Stage(String name) {
        /**
         * This stub has only three stages, while NeoForge defines more, such as after solid
         * blocks, particles and weather.
         */
        public static final Stage AFTER_SKY = new Stage("after_sky"), AFTER_ENTITIES = new Stage("after_entities"), AFTER_LEVEL = new Stage("after_level");

        @Override public String toString() { return name; }
    }
}
