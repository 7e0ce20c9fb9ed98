/*
 * Drives KitRolesMod through the console host one scripted line at a time and checks what each
 * line prints: replies, inventories, tab completions and death messages. Most tests start from
 * medic(), where op Steve has saved his four items as the kit of role medic in team red, with a
 * limit of two. Persistence tests run two hosts in turn, so the second loads what the first wrote.
 * Every host is kept, so that its mod can leave Forge's shared event bus after each test.
 */
package com.example.kitroles;

import net.minecraft.server.Main;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

// The console host loads the mod, posts the Forge events and types each line through the
// dispatcher that RegisterCommandsEvent handed to the mod; run() returns what the line printed.
class KitRolesModTest {
    /**
     * These are the lines inv prints for Steve's saved items, in slot order: the slot, then the
     * stack as it prints, so slot 1 holds 16 bread, and 38 and 40 hold the chestplate and shield.
     */
    private static final List<String> STEVES_KIT = List.of("0 1 minecraft:iron_sword", "1 16 minecraft:bread", "38 1 minecraft:iron_chestplate", "40 1 minecraft:shield");

    @TempDir
    Path dir;
    /**
     * Every host built by start is kept so that unload can unregister its mod, because EVENT_BUS
     * is static and a mod left on it would also answer later tests' events.
     */
    private final List<Main> games = new ArrayList<>();

    @AfterEach
    void unload() {
        games.forEach(game -> MinecraftForge.EVENT_BUS.unregister(game.mod));
    }

    /**
     * Setup lines run in order and their output is dropped, so a join must come before any line
     * that names that player.
     */
    private Main start(Path folder, String... lines) {
        Main game = new Main(folder);
        games.add(game);
        for (String line : lines) game.run(line);
        return game;
    }

    /** Steve (op), Alex and Bob online; red/medic (max 2) holds Steve's inventory. */
    private Main medic() {
        // Save is typed by Steve after his items are set, since it copies the inventory of the
        // player who types it.
        return start(dir, "join Steve 4", "join Alex", "join Bob", "item Steve 0 minecraft:iron_sword", "item Steve 1 minecraft:bread 16",
                "item Steve 38 minecraft:iron_chestplate", "item Steve 40 minecraft:shield", "/kit create red medic 2", "Steve /kit save red medic");
    }

    /**
     * Builds the expected /kit list output: the header, then one "- " line per role, so list("a",
     * "b") gives three lines.
     */
    private static List<String> list(String... roles) {
        List<String> lines = new ArrayList<>(List.of("Роли команды red:"));
        for (String role : roles) lines.add("- " + role);
        return lines;
    }

    @Test
    void loadReadsTheKitsInConfig() throws Exception {
        // The old game's stop writes world/data/kitroles_kits.dat; copying that file to new/config
        // and starting in an otherwise empty folder shows the kits are read from config.
        start(dir.resolve("old"), "/kit create red medic 2").stop();
        Files.createDirectories(dir.resolve("new/config"));
        Files.copy(dir.resolve("old/world/data/kitroles_kits.dat"), dir.resolve("new/config/kitroles_kits.dat"));
        assertEquals(list("medic — 0 игроков, max 2"), start(dir.resolve("new")).run("/kit list red"));
    }

    @Test
    void createAddsARoleWithItsLimit() {
        Main game = start(dir, "join Steve 4");
        // A reply to a player is printed after his name in brackets; a reply to the console is
        // printed bare.
        assertEquals(List.of("[Steve] Создана роль medic в команде red (max 2)"), game.run("Steve /kit create red medic 2"));
        assertEquals(List.of("Создана роль scout в команде red (без ограничений)"), game.run("/kit create red scout"));
        assertEquals(list("medic — 0 игроков, max 2", "scout — 0 игроков, без ограничений"), game.run("/kit list red"));
    }

    @Test
    void deleteRemovesTheRoleAndItsEmptiedTeam() {
        Main game = medic();
        assertEquals(List.of("Роль удалена: medic из команды red"), game.run("/kit delete red medic"));
        assertEquals(List.of("У команды red нет ролей."), game.run("/kit list red"));
        // The team went away with its last role, so list has no team left to complete.
        assertEquals(List.of(), game.run("tab Steve /kit list "));
    }

    @Test
    void setlimitChangesOrLiftsTheLimit() {
        Main game = medic();
        assertEquals(List.of("Лимит для роли medic в команде red установлен: 1"), game.run("/kit setlimit red medic 1"));
        assertEquals(list("medic — 0 игроков, max 1"), game.run("/kit list red"));
        game.run("/kit setlimit red medic");
        assertEquals(list("medic — 0 игроков, без ограничений"), game.run("/kit list red"));
    }

    @Test
    void saveTakesMainArmorAndOffhand() {
        Main game = medic();
        game.run("/kit give red medic Alex");
        assertEquals(STEVES_KIT, game.run("inv Alex"));
    }

    @Test
    void giveReplacesTheInventoryAndCountsTheHolder() {
        Main game = medic();
        // The dirt in slot 5 must be gone after give, because the kit replaces the inventory
        // rather than adding to it.
        game.run("item Alex 5 minecraft:dirt 64");
        assertTrue(game.run("Steve /kit give red medic Alex").get(0).startsWith("[Steve] Игрок Alex получил роль medic (команда red)."));
        assertEquals(STEVES_KIT, game.run("inv Alex"));
        assertEquals(list("medic — 1 игроков, max 2"), game.run("/kit list red"));
    }

    @Test
    void tabCompletesTeamsThenRoles() {
        Main game = medic();
        assertEquals(List.of("red"), game.run("tab Steve /kit give "));
        assertEquals(List.of("medic"), game.run("tab Steve /kit give red "));
        assertEquals(List.of(), game.run("tab Steve /kit give blue "));
    }

    @Test
    void deathTakesTheRoleAndTheInventory() {
        Main game = medic();
        game.run("/kit give red medic Alex");
        assertEquals(List.of("[Alex] Ваша роль была снята при смерти."), game.run("die Alex"));
        assertEquals(List.of(), game.run("inv Alex"));
        assertEquals(list("medic — 0 игроков, max 2"), game.run("/kit list red"));
    }

    @Test
    void serverStartReadsTheWorldFile() {
        // Stopping writes only the world file, so the second game in the same folder, where Steve
        // never saved, must load the kit when the server starts.
        medic().stop();
        assertFalse(Files.exists(dir.resolve("config/kitroles_kits.dat")));
        Main game = start(dir, "join Alex", "/kit give red medic Alex");
        assertEquals(STEVES_KIT, game.run("inv Alex"));
    }

    @Test
    void everyChangeAndTheStopWriteTheWorldFile() throws Exception {
        Path file = dir.resolve("world/data/kitroles_kits.dat");
        Main game = start(dir, "/kit create red medic");
        assertTrue(Files.exists(file));
        // Deleting the file that create wrote shows that stop writes it again.
        Files.delete(file);
        game.stop();
        assertTrue(Files.exists(file));
    }

    @Test
    void unknownAndExistingRolesAreRefused() {
        Main game = medic();
        assertEquals(List.of("Роль уже существует: medic"), game.run("/kit create red medic"));
        for (String command : List.of("delete red scout", "setlimit blue medic 3", "give red scout Alex"))
            assertEquals(List.of("Роль не найдена: " + command.split(" ")[2]), game.run("/kit " + command));
        assertEquals(List.of("У команды blue нет ролей."), game.run("/kit list blue"));
    }

    @Test
    void theLimitCountsOnlyCurrentHolders() {
        Main game = medic();
        game.run("/kit setlimit red medic 1");
        game.run("/kit create red scout");
        game.run("/kit give red medic Alex");
        game.run("/kit give red scout Bob");
        // With the limit at 1 and Alex holding medic, Bob is refused even though he holds a
        // different role in the team.
        assertEquals(List.of("Достигнут лимит игроков для роли medic в команде red (max 1)"), game.run("/kit give red medic Bob"));
        assertEquals(list("medic — 1 игроков, max 1", "scout — 1 игроков, без ограничений"), game.run("/kit list red"));
        game.run("die Alex");
        // Alex's death frees medic for Bob, and giving Bob scout frees it again, as Alex's give on
        // the next lines shows.
        game.run("/kit give red medic Bob");
        game.run("/kit give red scout Bob");
        assertTrue(game.run("/kit give red medic Alex").get(0).startsWith("Игрок Alex"));
        // A recreated role starts with no holders: Alex held the deleted medic, yet Bob still gets
        // the new one with limit 1.
        game.run("/kit delete red medic");
        game.run("/kit create red medic 1");
        assertTrue(game.run("/kit give red medic Bob").get(0).startsWith("Игрок Bob"));
    }

    @Test
    void saveNeedsAPlayerAndForgetsEmptiedSlots() {
        Main game = medic();
        // The console has no player, so the save is refused with this prefix.
        assertTrue(game.run("/kit save red medic").get(0).startsWith("Ошибка при сохранении кита: "));
        // Air with a count of 0 empties slot 1. The new save replaces the whole kit, so the bread
        // saved earlier is not given.
        game.run("item Steve 1 minecraft:air 0");
        game.run("Steve /kit save red medic");
        game.run("/kit give red medic Alex");
        assertEquals(List.of(STEVES_KIT.get(0), STEVES_KIT.get(2), STEVES_KIT.get(3)), game.run("inv Alex"));
    }

    @Test
    void aNonPlayerDeathChangesNothing() {
        Main game = medic();
        game.run("/kit give red medic Alex");
        // A plain LivingEntity, posted straight on the bus, must not free the medic slot Alex
        // holds.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity()));
        assertEquals(list("medic — 1 игроков, max 2"), game.run("/kit list red"));
    }

    @Test
    void onlyOpsGetKit() {
        Main game = medic();
        // Alex has no op level, so /kit is unknown to him and has no completion.
        assertEquals(List.of("[Alex] Unknown or incomplete command: kit list red"), game.run("Alex /kit list red"));
        assertEquals(List.of(), game.run("tab Alex /k"));
    }
}
