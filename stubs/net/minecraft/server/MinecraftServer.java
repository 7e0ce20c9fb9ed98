// Stand-in for Minecraft's server: a world folder, the players online and the console's messages.
package net.minecraft.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MinecraftServer {
    private final Path worldFolder;
    public final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /** Replies to commands typed on the console. */
    public final List<String> messages = new ArrayList<>();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.path).normalize();
    }
}
