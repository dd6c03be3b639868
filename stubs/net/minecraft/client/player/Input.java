// Stand-in for Minecraft's Input: the movement keys as impulses.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
}
