// Stand-in for FML's config tracking (host stand-in, not the loader's code): records registered configs and loads them from <run dir>/config.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class ConfigTracker {
    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    private ConfigTracker() {}

    public static synchronized void register(String modId, ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, modId);
        for (ModConfig other : CONFIGS)
            if (other.getFileName().equals(config.getFileName()))
                throw new IllegalStateException("Config registered twice: " + config.getFileName());
        CONFIGS.add(config);
    }

    private static synchronized List<ModConfig> configs() { return List.copyOf(CONFIGS); }

    public static void loadAll(Path runDir) {
        for (ModConfig.Type type : ModConfig.Type.values()) load(runDir, type);
    }

    /** Loads every registered config of this type; the file is (re)written when missing or corrected. */
    public static void load(Path runDir, ModConfig.Type type) {
        for (ModConfig config : configs()) if (config.getType() == type) load(runDir, config);
    }

    private static void load(Path runDir, ModConfig config) {
        // Every type, SERVER included, is read from and written to the run directory's config
        // folder, all at one load. NeoForge keeps SERVER configs per world in the save's
        // serverconfig folder and loads them when a server starts.
        Path file = runDir.resolve("config").resolve(config.getFileName());
        String name = config.getFileName();
        try {
            Files.createDirectories(file.getParent());
            CommentedConfig read = TomlFormat.newConfig();
            boolean exists = Files.exists(file);
            if (exists) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    read = new TomlParser().parse(reader);
                } catch (ParsingException e) {
                    Path backup = file.resolveSibling(name + ".bak");
                    Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("[config] " + name + " is not valid TOML (" + e.getMessage() + "), moved to " + backup.getFileName() + " and recreated");
                    exists = false;
                }
            }
            CommentedConfig out = config.getSpec().load(read, fix -> System.out.println("[config] " + name + ": " + fix));
            boolean write = !exists || !out.equals(read);
            if (write) {
                try (Writer writer = Files.newBufferedWriter(file)) {
                    new TomlWriter().write(out, writer);
                }
            }
            System.out.println("[config] loaded " + name + " (" + config.getSpec().size() + " values"
                    + (!exists ? ", written with defaults)" : write ? ", corrected and rewritten)" : ")"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load config " + file, e);
        }
    }
}
