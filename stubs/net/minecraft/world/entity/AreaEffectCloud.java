// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud that lives for its duration.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private final int duration = 600;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    @Override public void tick() {
        super.tick();
        // Discards at 600 ticks, while the game's cloud also counts its waitTime.
        if (!level().isClientSide && tickCount >= duration) discard();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
