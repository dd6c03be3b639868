/*
 * Sets up the mod when NeoForge loads it. Static fields create deferred registers for items, a mob
 * effect, entity types, a creative tab and global loot modifier codecs, and queue each entry as a
 * supplier. The constructor then registers handler classes on the game event bus and method
 * listeners on the mod bus. It also attaches every register to the mod bus and registers the
 * server and client configs. The holders stay unbound until the registry events fire, so each
 * get() on them happens inside lambdas that run later, never during class initialisation.
 */
package dev.vellarex;

import com.mojang.serialization.MapCodec;

import dev.vellarex.beacon.BeaconChannelEntity;
import dev.vellarex.beacon.BeaconLootModifier;
import dev.vellarex.beacon.BeaconMovement;
import dev.vellarex.beacon.CorruptedBeaconItem;
import dev.vellarex.casting.CastingCooldowns;
import dev.vellarex.casting.CastingPulse;
import dev.vellarex.casting.CastingTotemEntity;
import dev.vellarex.common.ArtifactUseStop;
import dev.vellarex.common.ThrownTotemItem;
import dev.vellarex.common.TotemClientConfig;
import dev.vellarex.common.TotemConfig;
import dev.vellarex.common.TotemSounds;
import dev.vellarex.compat.curios.ArtifactKeyPayload;
import dev.vellarex.compat.curios.ArtifactSlots;
import dev.vellarex.harvester.HarvesterItem;
import dev.vellarex.harvester.HarvesterLootModifier;
import dev.vellarex.harvester.HarvesterPulse;
import dev.vellarex.horn.WindHornItem;
import dev.vellarex.horn.WindHornPulse;
import dev.vellarex.horn.WindHornWave;
import dev.vellarex.lightning.LightningLootModifier;
import dev.vellarex.lightning.LightningPulse;
import dev.vellarex.lightning.LightningRodItem;
import dev.vellarex.lightning.LightningStrike;
import dev.vellarex.mushroom.DeathCapLootModifier;
import dev.vellarex.mushroom.DeathCapMushroomItem;
import dev.vellarex.mushroom.MushroomPresentation;
import dev.vellarex.mushroom.MushroomPulse;
import dev.vellarex.mushroom.MushroomizedEffect;
import dev.vellarex.regeneration.RegenerationTotemEntity;
import dev.vellarex.regeneration.RegenerationTotemItem;
import dev.vellarex.shielding.ShieldInterception;
import dev.vellarex.shielding.ShieldingTotemEntity;
import dev.vellarex.souls.SoulEvents;
import dev.vellarex.souls.SoulSync;
import dev.vellarex.souls.SoulWisp;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Mod entry point. Wires the modules together and owns their registries.
 */
@Mod(VellaRex.MOD_ID)
public final class VellaRex {
    /**
     * Namespace for every registered entry and for id(). It is also joined into the creative tab's
     * translation key, giving "itemGroup.dungeons_totems".
     */
    public static final String MOD_ID = "dungeons_totems";

    /**
     * Each item supplier below runs only when the registry event fires, not when this class is
     * loaded.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MOD_ID);
    /**
     * The effect is registered under the mod namespace as "mushroomized". Code elsewhere reaches
     * the instance through this holder.
     */
    public static final DeferredHolder<MobEffect, MushroomizedEffect> MUSHROOMIZED =
            EFFECTS.register("mushroomized", MushroomizedEffect::new);
    /**
     * Every artifact item here uses stacksTo(1), so each occupies its own inventory slot.
     */
    public static final DeferredItem<DeathCapMushroomItem> DEATH_CAP = ITEMS.register("death_cap_mushroom",
            () -> new DeathCapMushroomItem(new Item.Properties().stacksTo(1)));
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    /**
     * This register holds codecs, not modifier instances. A loot modifier definition picks its
     * codec by registered name, such as dungeons_totems:corrupted_beacon, and the codec builds the
     * modifier.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MOD_ID);
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<BeaconLootModifier>> BEACON_LOOT =
            LOOT_MODIFIERS.register("corrupted_beacon", () -> BeaconLootModifier.CODEC);
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<DeathCapLootModifier>> DEATH_CAP_LOOT =
            LOOT_MODIFIERS.register("death_cap_mushroom", () -> DeathCapLootModifier.CODEC);
    public static final DeferredItem<HarvesterItem> HARVESTER = ITEMS.register("harvester",
            () -> new HarvesterItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<HarvesterLootModifier>> HARVESTER_LOOT =
            LOOT_MODIFIERS.register("harvester", () -> HarvesterLootModifier.CODEC);

    /**
     * The item and its loot modifier codec are both registered under the name "lightning_rod".
     * They live in separate registries, so the names do not collide.
     */
    public static final DeferredItem<LightningRodItem> LIGHTNING_ROD = ITEMS.register("lightning_rod",
            () -> new LightningRodItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<LightningLootModifier>> LIGHTNING_ROD_LOOT =
            LOOT_MODIFIERS.register("lightning_rod", () -> LightningLootModifier.CODEC);

    public static final DeferredItem<CorruptedBeaconItem> BEACON = ITEMS.register("corrupted_beacon",
            () -> new CorruptedBeaconItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<WindHornItem> WIND_HORN = ITEMS.register("wind_horn",
            () -> new WindHornItem(new Item.Properties().stacksTo(1)));
    /**
     * The channel entity has a 0.1 box and sends position updates every tick. noSave keeps it out
     * of saved chunk data, so it does not return after the chunk unloads.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeaconChannelEntity>> BEACON_ENTITY =
            ENTITIES.register("beacon_channel", () -> EntityType.Builder.of(BeaconChannelEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .fireImmune()
                    .noSave()
                    .build(id("beacon_channel").toString()));

    /**
     * The regeneration totem uses its own item class, while the shielding and casting totems share
     * ThrownTotemItem.
     */
    public static final DeferredItem<RegenerationTotemItem> TOTEM = ITEMS.register("totem_of_regeneration",
            () -> new RegenerationTotemItem(new Item.Properties().stacksTo(1)));
    /**
     * The three totem entities share a 0.45 by 0.95 box and update every 2 ticks. Unlike the
     * beacon channel they omit noSave, so they persist with the world.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RegenerationTotemEntity>> TOTEM_ENTITY =
            ENTITIES.register("regeneration_totem", () -> EntityType.Builder.of(RegenerationTotemEntity::new, MobCategory.MISC)
                    .sized(0.45F, 0.95F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .fireImmune()
                    .build(id("regeneration_totem").toString()));
    // The entity types are declared further down, so they are reached through the class name.
    public static final DeferredItem<ThrownTotemItem> SHIELD = ITEMS.register("totem_of_shielding",
            () -> new ThrownTotemItem(new Item.Properties().stacksTo(1),
                    (level, player) -> new ShieldingTotemEntity(VellaRex.SHIELD_ENTITY.get(), level),
                    TotemConfig.SHIELD_COOLDOWN::get, "shield_"));
    /**
     * The item lambda above only calls get() on this holder when it spawns an entity. That happens
     * after registration, so declaring it later is harmless.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShieldingTotemEntity>> SHIELD_ENTITY =
            ENTITIES.register("shielding_totem", () -> EntityType.Builder.of(ShieldingTotemEntity::new, MobCategory.MISC)
                    .sized(0.45F, 0.95F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .fireImmune()
                    .build(id("shielding_totem").toString()));
    /**
     * The cooldown supplier reads the config each time it is called, so edits take effect without
     * re-registering. A configured 20 becomes 30 after the 1.5 multiplier.
     */
    public static final DeferredItem<ThrownTotemItem> CASTING = ITEMS.register("totem_of_casting",
            () -> new ThrownTotemItem(new Item.Properties().stacksTo(1),
                    (level, player) -> new CastingTotemEntity(VellaRex.CASTING_ENTITY.get(), level),
                    () -> TotemConfig.CASTING_COOLDOWN.get() * 1.5D, "casting_"));
    public static final DeferredHolder<EntityType<?>, EntityType<CastingTotemEntity>> CASTING_ENTITY =
            ENTITIES.register("casting_totem", () -> EntityType.Builder.of(CastingTotemEntity::new, MobCategory.MISC)
                    .sized(0.45F, 0.95F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .fireImmune()
                    .build(id("casting_totem").toString()));
    /**
     * The icon supplier is lazy, so TOTEM.get() runs only once the tab is drawn.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("totems",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MOD_ID))
                    .icon(() -> TOTEM.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // The order of these accept calls is the order the items appear in the
                        // tab.
                        output.accept(TOTEM.get());
                        output.accept(SHIELD.get());
                        output.accept(CASTING.get());
                        output.accept(BEACON.get());
                        output.accept(WIND_HORN.get());
                        output.accept(DEATH_CAP.get());
                        output.accept(HARVESTER.get());
                        output.accept(LIGHTNING_ROD.get());
                    })
                    .build());

    /**
     * NeoForge.EVENT_BUS.register(Class) subscribes that class's static handler methods to game
     * events. bus.addListener subscribes a single method to a mod-bus event such as payload or
     * capability registration.
     */
    public VellaRex(IEventBus bus, ModContainer container) {
        NeoForge.EVENT_BUS.register(ShieldInterception.class);
        NeoForge.EVENT_BUS.register(CastingCooldowns.class);
        NeoForge.EVENT_BUS.register(BeaconMovement.class);
        bus.addListener(CastingPulse::register);
        bus.addListener(HarvesterPulse::register);
        bus.addListener(LightningPulse::register);
        NeoForge.EVENT_BUS.register(LightningStrike.class);
        bus.addListener(WindHornPulse::register);
        NeoForge.EVENT_BUS.register(SoulEvents.class);
        NeoForge.EVENT_BUS.register(WindHornWave.class);
        bus.addListener(SoulSync::register);
        bus.addListener(ArtifactUseStop::register);
        bus.addListener(SoulWisp::register);
        bus.addListener(MushroomPulse::register);
        NeoForge.EVENT_BUS.register(MushroomPresentation.class);
        // The curios listeners are added only when that mod is loaded. Otherwise their setup and
        // key payload registration never run.
        if (ModList.get().isLoaded("curios")) {
            bus.addListener(ArtifactSlots::setup);
            bus.addListener(ArtifactKeyPayload::register);
        }
        // Attaching each register to the mod bus is what binds the holders. Without it, calls like
        // TOTEM.get() or SHIELD_ENTITY.get() would have no registered object to return.
        ITEMS.register(bus);
        EFFECTS.register(bus);
        ENTITIES.register(bus);
        TABS.register(bus);
        LOOT_MODIFIERS.register(bus);
        // The sound register is owned by TotemSounds but must be attached to this same mod bus.
        TotemSounds.SOUNDS.register(bus);
        // The server config is the source of the cooldown suppliers above, for example
        // TotemConfig.CASTING_COOLDOWN. The client config holds settings that affect only the
        // local game.
        container.registerConfig(ModConfig.Type.SERVER, TotemConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, TotemClientConfig.SPEC);
    }

    /**
     * Prefixes a path with the mod namespace. For example, id("beacon_channel") gives
     * dungeons_totems:beacon_channel, which is the string the entity type builders pass to
     * build().
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
