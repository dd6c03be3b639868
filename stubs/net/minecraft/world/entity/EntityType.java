// Stand-in for Minecraft's EntityType: size, factory and the save flag; the vanilla types the host
// spawns are registered here (host stand-in, not the game's code).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.projectile.windcharge.WindCharge;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * Creating a player throws here, while the game's player type gives null; the game also builds
     * it with noSave, so canSerialize is false there and true here.
     */
    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>of((t, l) -> { throw new UnsupportedOperationException("players join, they are not summoned"); }, MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Skeleton> SKELETON = vanilla("skeleton", Builder.of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<Warden> WARDEN = vanilla("warden", Builder.of(Warden::new, MobCategory.MONSTER).sized(0.9F, 2.9F));
    public static final EntityType<Cow> COW = vanilla("cow", Builder.of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Wolf> WOLF = vanilla("wolf", Builder.of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    /**
     * The game's horse width is 1.3964844, slightly narrower than here.
     */
    public static final EntityType<Horse> HORSE = vanilla("horse", Builder.of(Horse::new, MobCategory.CREATURE).sized(1.3965F, 1.6F));
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = vanilla("area_effect_cloud", Builder.of(AreaEffectCloud::new, MobCategory.MISC).sized(6.0F, 0.5F));
    public static final EntityType<Arrow> ARROW = vanilla("arrow", Builder.of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<SpectralArrow> SPECTRAL_ARROW = vanilla("spectral_arrow", Builder.of(SpectralArrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<ThrownTrident> TRIDENT = vanilla("trident", Builder.of(ThrownTrident::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Snowball> SNOWBALL = vanilla("snowball", Builder.of(Snowball::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ThrownEgg> EGG = vanilla("egg", Builder.of(ThrownEgg::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ThrownEnderpearl> ENDER_PEARL = vanilla("ender_pearl", Builder.of(ThrownEnderpearl::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ThrownPotion> POTION = vanilla("potion", Builder.of(ThrownPotion::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<SmallFireball> SMALL_FIREBALL = vanilla("small_fireball", Builder.of(SmallFireball::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<LargeFireball> FIREBALL = vanilla("fireball", Builder.of(LargeFireball::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final EntityType<WitherSkull> WITHER_SKULL = vanilla("wither_skull", Builder.of(WitherSkull::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<WindCharge> WIND_CHARGE = vanilla("wind_charge", Builder.of(WindCharge::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = vanilla("firework_rocket", Builder.of(FireworkRocketEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ShulkerBullet> SHULKER_BULLET = vanilla("shulker_bullet", Builder.of(ShulkerBullet::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<LlamaSpit> LLAMA_SPIT = vanilla("llama_spit", Builder.of(LlamaSpit::new, MobCategory.MISC).sized(0.25F, 0.25F));
    /**
     * The game builds the fishing bobber with noSave and noSummon, so canSerialize is false there
     * and true here.
     */
    public static final EntityType<FishingHook> FISHING_BOBBER = vanilla("fishing_bobber", Builder.of(FishingHook::new, MobCategory.MISC).sized(0.25F, 0.25F));

    private final EntityFactory<T> factory;
    private final float width, height;
    private final boolean serialize;

    private EntityType(Builder<T> b) {
        factory = b.factory; width = b.width; height = b.height; serialize = b.serialize;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        return net.minecraft.core.Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    /**
     * Never null here; the game's create gives null when the type's feature flags are not enabled
     * in the level.
     */
    public T create(Level level) { return factory.create(this, level); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean canSerialize() { return serialize; }

    public boolean is(TagKey<EntityType<?>> tag) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id != null && BuiltInRegistries.ENTITY_TYPE.isInTag(tag, id);
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** The category, tracking, update interval and fire immunity are not kept: nothing in the host reads them. */
    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private boolean serialize = true;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }
        public Builder<T> fireImmune() { return this; }
        public Builder<T> noSave() { serialize = false; return this; }
        public EntityType<T> build(String id) { return new EntityType<>(this); }
    }
}
