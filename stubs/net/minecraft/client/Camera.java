// Stand-in for Minecraft's Camera: placed at the entity's eye (or 4 blocks back when detached), turned
// to its view; the rotation maps view space (x right, y up, -z ahead) to world space.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;
    private boolean detached;

    public void setup(Entity entity, boolean detached, boolean mirrored, float partial) {
        this.entity = entity;
        this.detached = detached;
        setRotation(Mth.lerp(partial, entity.yRotO, entity.getYRot()) + (mirrored ? 180 : 0), Mth.lerp(partial, entity.xRotO, entity.getXRot()) * (mirrored ? -1 : 1));
        Vec3 eye = new Vec3(Mth.lerp(partial, entity.xo, entity.getX()), Mth.lerp(partial, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partial, entity.zo, entity.getZ()));
        // Unlike Minecraft, which shortens the 4-block pull-back where blocks are in the way, this
        // stub always moves the camera back the full 4 blocks.
        position = detached ? eye.subtract(new Vec3(forward()).scale(4)) : eye;
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0);
    }

    public void roll(float degrees) { rotation.rotateZ(degrees * Mth.DEG_TO_RAD); }

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
    public Vector3f forward() { return rotation.transform(new Vector3f(0, 0, -1)); }
    public Vector3f getUpVector() { return rotation.transform(new Vector3f(0, 1, 0)); }
    public Vector3f getLeftVector() { return rotation.transform(new Vector3f(-1, 0, 0)); }
}
