// Stand-in for Minecraft's EntityRenderers: builds the renderer of every entity type from the providers
// registered for it, the player skins' renderers, and for the host's vanilla mobs a plain humanoid
// renderer (the host has no vanilla mob models).
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class EntityRenderers {
    private static final List<EntityType<? extends LivingEntity>> MOBS = List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.WARDEN,
            EntityType.COW, EntityType.WOLF, EntityType.HORSE, EntityType.VILLAGER, EntityType.IRON_GOLEM);

    public static void create(EntityRenderDispatcher dispatcher, EntityRendererProvider.Context context, Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        for (EntityType<?> type : MOBS) dispatcher.renderers.put(type, new Mob<>(context, type));
        // A provider that throws here escapes unchanged, unlike Minecraft, which wraps the failure
        // in an exception naming the entity type.
        providers.forEach((type, provider) -> dispatcher.renderers.put(type, provider.create(context)));
        dispatcher.playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        dispatcher.playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    private static final class Mob<T extends LivingEntity> extends LivingEntityRenderer<T, HumanoidModel<T>> {
        private final ResourceLocation texture;

        Mob(EntityRendererProvider.Context context, EntityType<?> type) {
            super(context, new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0), 64, 64).bakeRoot()));
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            texture = id.withPath("textures/entity/" + id.getPath() + ".png");
        }

        @Override public ResourceLocation getTextureLocation(T entity) { return texture; }
    }

    private EntityRenderers() {}
}
