// Stand-in for NeoForge's RenderLivingEvent: around a living entity's renderer (Pre can cancel it).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends Event {
    private final T entity;
    private final PoseStack pose;

    /**
     * Unlike NeoForge's event, this stub keeps no renderer, buffer source, packed light or partial
     * tick.
     */
    protected RenderLivingEvent(T entity, PoseStack pose) {
        this.entity = entity;
        this.pose = pose;
    }

    public T getEntity() { return entity; }
    public PoseStack getPoseStack() { return pose; }

    public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> implements ICancellableEvent {
        public Pre(T entity, PoseStack pose) { super(entity, pose); }
    }

    public static class Post<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Post(T entity, PoseStack pose) { super(entity, pose); }
    }
}
