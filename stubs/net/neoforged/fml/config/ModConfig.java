// Stand-in for FML's ModConfig (host stand-in, not the loader's code): one registered config of a mod.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import java.util.Locale;

public class ModConfig {
    public enum Type { CLIENT, SERVER }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() { return type; }

    public ModConfigSpec getSpec() { return spec; }

    /** e.g. dungeons_totems-server.toml */
    public String getFileName() { return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"; }
}
