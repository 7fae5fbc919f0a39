// Stand-in for Fabric Loader's FabricLoader (host, not rebuilt).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The loader as the mod sees it: a config folder under the run folder and the set of loaded mod
 * ids. The run folder is the system property {@code host.runDir}, else {@code run}.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /**
     * A fixed set of ids, unlike Fabric Loader, which lists the mods it actually found.
     */
    private final Set<String> loadedMods = new CopyOnWriteArraySet<>(Set.of("minecraft", "fabricloader", "fabric-api", "cobblemon"));

    public static FabricLoader getInstance() { return INSTANCE; }

    public static Path runDir() { return Path.of(System.getProperty("host.runDir", "run")).toAbsolutePath(); }

    public Path getConfigDir() { return runDir().resolve("config"); }

    public boolean isModLoaded(String id) { return loadedMods.contains(id); }

}
