// Console host standing in for the game: loads the mod, runs a server on <game>/world, reads the lines README.md lists.
package net.minecraft.server;

import com.example.kitroles.KitRolesMod;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main {
    public final KitRolesMod mod;
    public final MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console;
    private final Map<String, CommandSourceStack> sources = new HashMap<>();

    public Main(Path game) {
        FMLPaths.loadAbsolutePaths(game);
        mod = new KitRolesMod();
        server = new MinecraftServer(game.resolve("world"));
        console = new CommandSourceStack(server, null, 4);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /**
     * Minecraft's Main.main starts a dedicated server from launch options; this one takes the game
     * folder as args[0] and runs lines from standard input until stop or the end of input.
     */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Main game = new Main(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            game.run(line).forEach(System.out::println);
        }
        game.stop();
    }

    /** Stops the server; the mod is unloaded with the game. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.unregister(mod);
    }

    /** Runs one line and returns what it prints: results, replies and the messages players received. */
    public List<String> run(String line) {
        List<String> printed = new ArrayList<>();
        String[] words = line.split(" ");
        try {
            if (line.startsWith("/")) {
                command(console, line.substring(1));
            } else if (words.length > 1 && words[1].startsWith("/")) {
                command(source(words[0]), line.substring(words[0].length() + 2));
            } else if (words[0].equals("join")) {
                ServerPlayer player = new ServerPlayer(words[1]);
                server.players.put(words[1], player);
                sources.put(words[1], new CommandSourceStack(server, player, words.length > 2 ? Integer.parseInt(words[2]) : 0));
            } else if (words[0].equals("item")) {
                source(words[1]).player.m_150109_().m_6836_(Integer.parseInt(words[2]), new ItemStack(words[3], words.length > 4 ? Integer.parseInt(words[4]) : 1));
            } else if (words[0].equals("tab")) {
                String text = line.substring(words[1].length() + 5);
                printed.addAll(dispatcher.getCompletionSuggestions(text.startsWith("/") ? text.substring(1) : text, source(words[1])).join().getList());
            } else if (words[0].equals("inv")) {
                Inventory inventory = source(words[1]).player.m_150109_();
                for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                    if (!inventory.m_8020_(slot).m_41619_()) printed.add(slot + " " + inventory.m_8020_(slot));
                }
            } else if (words[0].equals("die")) {
                MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(source(words[1]).player));
            } else {
                printed.add("Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            printed.add("Bad line: " + line + " (" + e.getMessage() + ")");
        }
        printed.addAll(server.messages);
        server.messages.clear();
        for (ServerPlayer player : server.players.values()) {
            for (String message : player.messages) printed.add("[" + player.m_7755_().getString() + "] " + message);
            player.messages.clear();
        }
        return printed;
    }

    private void command(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_288197_(() -> Component.m_237113_(e.getMessage()), false);
        }
    }

    private CommandSourceStack source(String name) {
        CommandSourceStack source = sources.get(name);
        if (source == null) throw new IllegalArgumentException("no player " + name + " is online");
        return source;
    }
}
