// Stand-in for Mojang's Axis: rotations about the positive and negative unit axes.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = r -> new Quaternionf().rotationX(r), XN = r -> new Quaternionf().rotationX(-r);
    Axis YP = r -> new Quaternionf().rotationY(r), YN = r -> new Quaternionf().rotationY(-r);
    Axis ZP = r -> new Quaternionf().rotationZ(r), ZN = r -> new Quaternionf().rotationZ(-r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
