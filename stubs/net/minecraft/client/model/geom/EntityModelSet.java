// Stand-in for Minecraft's EntityModelSet: the baked model layers handed to block entity renderers.
package net.minecraft.client.model.geom;

public class EntityModelSet {}
