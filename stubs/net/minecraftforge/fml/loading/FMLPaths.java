// Stand-in for Forge's FMLPaths: the config folder under the game folder that the host sets.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameFolder = Path.of(".");

    public static void loadAbsolutePaths(Path game) {
        gameFolder = game;
    }

    public Path get() {
        return gameFolder.resolve("config");
    }
}
