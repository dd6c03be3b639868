// Stand-in for Minecraft's ResourceProvider: opens a resource of the loaded packs (here: the classpath's assets).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    InputStream open(ResourceLocation location) throws IOException;

    ResourceProvider ASSETS = location -> {
        InputStream in = ResourceProvider.class.getClassLoader().getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    };
}
