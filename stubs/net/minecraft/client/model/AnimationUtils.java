// Stand-in for Minecraft's AnimationUtils: the idle sway of a held arm.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class AnimationUtils {
    /** Sways the part a little over time; multiplier 1 or -1 mirrors it for the other side. */
    public static void bobModelPart(ModelPart part, float ageInTicks, float multiplier) {
        part.zRot += multiplier * 0.05F * (1 + Mth.cos(ageInTicks * 0.1F));
        part.xRot += multiplier * 0.05F * Mth.sin(ageInTicks * 0.07F);
    }

    private AnimationUtils() {}
}
