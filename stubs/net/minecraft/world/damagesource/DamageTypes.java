// Stand-in for Minecraft's DamageTypes: the vanilla keys, and the host's loading of the damage type
// registry: the vanilla entries plus every data/<ns>/damage_type/<id>.json on the classpath.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> TRIDENT = key("trident");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> THROWN = key("thrown");
    public static final ResourceKey<DamageType> FIREWORKS = key("fireworks");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    public static final ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    public static final ResourceKey<DamageType> FIREBALL = key("fireball");
    public static final ResourceKey<DamageType> WITHER_SKULL = key("wither_skull");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the damage type registry: vanilla entries, then the data files of every mod on the classpath. */
    public static void bootstrap(ClassLoader loader) {
        // Vanilla entries take their path as message id, unlike the game, where several differ,
        // such as player for player_attack.
        for (ResourceKey<DamageType> k : new ResourceKey[]{GENERIC, FALL, INDIRECT_MAGIC, PLAYER_ATTACK, MOB_ATTACK, ARROW,
                TRIDENT, MOB_PROJECTILE, THROWN, FIREWORKS, EXPLOSION, PLAYER_EXPLOSION, SONIC_BOOM, FIREBALL, WITHER_SKULL, GENERIC_KILL})
            if (!BuiltInRegistries.DAMAGE_TYPE.containsKey(k.location()))
                BuiltInRegistries.DAMAGE_TYPE.register(k.location(), new DamageType(k.location().getPath()));
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) continue;
                Path base = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(base)) {
                    // data/<ns>/damage_type/<id>.json only (not the tags under data/<ns>/tags/damage_type/)
                    for (Path file : files.filter(p -> p.toString().endsWith(".json") && p.getParent().getFileName().toString().equals("damage_type")
                            && base.relativize(p).getNameCount() == 3).toList()) {
                        String ns = file.getParent().getParent().getFileName().toString();
                        String name = file.getFileName().toString().replace(".json", "");
                        // Only message_id is read here; the game's damage type also requires
                        // scaling and exhaustion.
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)).getAsJsonObject();
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, name);
                        // The first entry for an id wins, so a data file cannot replace a vanilla
                        // type as data packs can in the game.
                        if (!BuiltInRegistries.DAMAGE_TYPE.containsKey(id))
                            BuiltInRegistries.DAMAGE_TYPE.register(id, new DamageType(json.get("message_id").getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read damage types: " + e.getMessage(), e);
        }
    }

    private DamageTypes() {}
}
