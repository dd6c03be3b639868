// Stand-in for Minecraft's PotionContents component: the potion on a stack and its colour (host stand-in, not the game's code).
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());

    public List<MobEffectInstance> getAllEffects() { return potion.map(p -> p.value().getEffects()).orElse(List.of()); }

    /** The visible effects' colours averaged, weighted by amplifier + 1; 0xFF385DC6 (water) when there are none. */
    public int getColor() {
        float r = 0, g = 0, b = 0;
        int weight = 0;
        for (MobEffectInstance effect : getAllEffects()) {
            if (!effect.isVisible()) continue;
            int color = effect.getEffect().value().getColor(), w = effect.getAmplifier() + 1;
            r += w * ((color >> 16) & 255); g += w * ((color >> 8) & 255); b += w * (color & 255);
            weight += w;
        }
        if (weight == 0) return 0xFF385DC6;
        return 0xFF000000 | (int) (r / weight) << 16 | (int) (g / weight) << 8 | (int) (b / weight);
    }
}
