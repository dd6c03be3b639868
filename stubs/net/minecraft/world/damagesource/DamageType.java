// Stand-in for Minecraft's DamageType: its message id; the entries are data (see DamageTypes).
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
