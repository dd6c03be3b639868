// Stand-in for Minecraft's ThrownPotion: shows the splash event of its potion where it lands; the host throws it without a potion, so no effect is applied (host stand-in, not the game's code).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    @Override protected double getDefaultGravity() { return 0.05; }

    /** Splash event 2007 for instant potions, 2002 otherwise, with the potion colour. */
    @Override protected void onHit(HitResult hit) {
        PotionContents contents = getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        level().levelEvent(contents.potion().isPresent() && contents.potion().get().value().hasInstantEffects() ? 2007 : 2002, blockPosition(), contents.getColor());
        super.onHit(hit);
    }
}
