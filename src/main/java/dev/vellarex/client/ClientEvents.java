/*
 * Wires the mod's client pieces into the game through static handlers on the client mod event bus.
 * They register key mappings, optional compat hooks, renderers for the mod's entity types, extra
 * render layers on player and living renderers, the Beacon item's arm pose and item renderer, and
 * a decoration on items. Each handler stands alone and runs when the game fires its event, so
 * nothing here fixes their order. Optional integrations are called only after a ModList check
 * confirms the other mod is loaded.
 */
package dev.vellarex.client;

import com.mojang.logging.LogUtils;

import dev.vellarex.VellaRex;
import dev.vellarex.client.beacon.BeaconArmPose;
import dev.vellarex.client.beacon.BeaconHeldItemLayer;
import dev.vellarex.client.beacon.BeaconHitFlashLayer;
import dev.vellarex.client.beacon.BeaconItemRenderer;
import dev.vellarex.client.beacon.BeaconRenderer;
import dev.vellarex.client.casting.CastingEffects;
import dev.vellarex.client.casting.CastingTotemRenderer;
import dev.vellarex.client.compat.ArtifactClient;
import dev.vellarex.client.compat.DistantHorizonsCompat;
import dev.vellarex.client.compat.EmfBeaconCompat;
import dev.vellarex.client.mushroom.MushroomShellLayer;
import dev.vellarex.client.regeneration.RegenerationTotemRenderer;
import dev.vellarex.client.shielding.ShieldingTotemRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/// Client-side mod-bus setup: key mappings, compat hooks, renderers, layers, and item decorations.
@EventBusSubscriber(modid = "dungeons_totems", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
    /// Artifact key mappings are registered only when Curios is loaded.
    @SubscribeEvent
    public static void artifactKeys(RegisterKeyMappingsEvent event) {
        if (ModList.get().isLoaded("curios")) {
            ArtifactClient.register(event);
        }
    }

    /// EMF and Distant Horizons hooks are optional; a failed registration is logged and skipped.
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        if (ModList.get().isLoaded("entity_model_features")) {
            // enqueueWork defers the call to the main thread instead of the parallel setup
            // dispatch, so the try block sits inside the lambda where the deferred call actually
            // runs.
            event.enqueueWork(() -> {
                try {
                    // LinkageError is caught alongside Exception because a missing or mismatched
                    // EMF class surfaces as an Error such as NoClassDefFoundError, which Exception
                    // alone would not catch.
                    EmfBeaconCompat.register();
                } catch (LinkageError | Exception error) {
                    LogUtils.getLogger().warn("EMF beacon pose hook unavailable", error);
                }
            });
        }
        if (ModList.get().isLoaded("distanthorizons")) {
            event.enqueueWork(() -> {
                try {
                    // Only LinkageError and RuntimeException are caught here; the warning text
                    // records that rendering then stays on the final world stage.
                    DistantHorizonsCompat.register();
                } catch (LinkageError | RuntimeException error) {
                    LogUtils.getLogger().warn("Distant Horizons render hook unavailable; using final world stage", error);
                }
            });
        }
    }

    /// Adds the mushroom shell and held Beacon layers to player renderers,
    /// and the Beacon hit flash layer to every living renderer.
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            // A skin without a renderer fails instanceof and is skipped.
            if (event.getSkin(skin) instanceof PlayerRenderer player) {
                // The flag is true only for the slim skin model, so the shell layer knows which
                // arm model it is attached to; the default wide skin passes false.
                player.addLayer(new MushroomShellLayer(player, skin == PlayerSkin.Model.SLIM));
                player.addLayer(new BeaconHeldItemLayer(player));
            }
        }
        for (EntityType<?> type : event.getEntityTypes()) {
            // Null and non-living renderers fail instanceof and are skipped.
            if (event.getRenderer(type) instanceof LivingEntityRenderer<?, ?> living) addBeaconHitLayer(living);
        }
    }

    /**
     * Binds the wildcard types of LivingEntityRenderer<?, ?> to named T and M, so new
     * BeaconHitFlashLayer<>(renderer) can infer matching type arguments and addLayer accepts the
     * result.
     */
    private static <T extends LivingEntity, M extends EntityModel<T>> void
    addBeaconHitLayer(LivingEntityRenderer<T, M> renderer) {
        renderer.addLayer(new BeaconHitFlashLayer<>(renderer));
    }

    @SubscribeEvent
    public static void beaconItem(RegisterClientExtensionsEvent event) {
        // Beacon arm pose while channeling, plus its custom item renderer.
        event.registerItem(new IClientItemExtensions() {
            // Held in the anonymous extension so every getCustomRenderer call on it returns the
            // same instance once built.
            private BeaconItemRenderer renderer;

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // Returns the extended POSE value only for the hand actually using the Beacon;
                // with a Beacon in both hands while channeling with the main hand, the off-hand
                // query gets null and so uses the default pose.
                return BeaconArmPose.channeling(entity) && entity.getUsedItemHand() == hand
                        ? BeaconArmPose.POSE.getValue() : null;
            }

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created lazily on first use.
                if (renderer == null) renderer = new BeaconItemRenderer();
                return renderer;
            }
        }, VellaRex.BEACON.get());
    }

    /// Registers the casting decoration for every registered item.
    @SubscribeEvent
    public static void decorations(RegisterItemDecorationsEvent event) {
        // Every item in the registry, not just the mod's own, is given CastingEffects::decorate,
        // so any per-item filtering has to happen inside that method.
        for (var item : BuiltInRegistries.ITEM) event.register(item, CastingEffects::decorate);
    }

    // Attaches renderers to the mod's entity types.
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The entity types come from suppliers resolved with get() inside the event rather than
        // when the class loads; each factory is a constructor reference taking the renderer
        // context.
        event.registerEntityRenderer(VellaRex.BEACON_ENTITY.get(), BeaconRenderer::new);
        event.registerEntityRenderer(VellaRex.TOTEM_ENTITY.get(), RegenerationTotemRenderer::new);
        event.registerEntityRenderer(VellaRex.SHIELD_ENTITY.get(), ShieldingTotemRenderer::new);
        event.registerEntityRenderer(VellaRex.CASTING_ENTITY.get(), CastingTotemRenderer::new);
    }
}
