// Stand-in for Minecraft's EntityRendererProvider: makes a renderer from the shared renderer context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    record Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer) {
        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
        public ItemRenderer getItemRenderer() { return itemRenderer; }
    }
}
