// Stand-in for Minecraft's DamageSource: a damage type with the direct and causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity, causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Holder<DamageType> typeHolder() { return type; }
    public String getMsgId() { return type.value().msgId(); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }

    /**
     * Gives the type's key with causing and direct entities, where Minecraft prints only the
     * message id.
     */
    @Override public String toString() {
        String id = type instanceof Holder.Reference<DamageType> ref ? ref.key().location().toString() : getMsgId();
        return id + (causingEntity != null ? " by " + causingEntity : "") + (directEntity != null && directEntity != causingEntity ? " via " + directEntity : "");
    }
}
