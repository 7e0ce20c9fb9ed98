/*
 * Keeps item kits grouped by team and role, lets players whose source passes the root's requires
 * check manage them through a /kit command tree, and hands a kit to a player as their single
 * active role. Kits live in the kits map and are written to an NBT file after each command that
 * changes them and again on server stop. While a server is recorded that file is under the world
 * folder; otherwise it is in the config folder. Role assignments exist only in activeAssignments
 * in memory: giveRole adds them under each role's player limit, and deleteRole and a player's
 * death remove them. The constructor loads from the config file before any server is known;
 * onServerStarted then records the server and reloads from the world file if one exists.
 */
package com.example.kitroles;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("kitroles")
public class KitRolesMod {
    private static final String MODID = "kitroles";

    // kits[team][role] = Kit
    private final Map<String, Map<String, Kit>> kits = new HashMap<>();

    // активные присвоения: player UUID -> (team, role)
    private final Map<UUID, AssignedRole> activeAssignments = new HashMap<>();

    // файл сохранения (в папке config игры) — используется, если мир не активен
    private final Path configSaveFile;

    // текущий запущенный сервер (если есть)
    private MinecraftServer currentServer = null;

    public KitRolesMod() {
        MinecraftForge.EVENT_BUS.register(this);
        // This config path is also the fallback used by getSavePath whenever no server is recorded
        // or the world path cannot be resolved.
        configSaveFile = FMLPaths.CONFIGDIR.get().resolve("kitroles_kits.dat");
        try {
            // Any load failure is only printed, so the mod still constructs, with an empty kits
            // map.
            loadKits();
        } catch (Exception e) {
            System.out.println("KitRolesMod: не удалось загрузить киты при старте: " + e.getMessage());
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Reads the live kits map on each request, so a team created a moment ago is suggested at
        // once.
        SuggestionProvider<CommandSourceStack> teamSuggester = (ctx, sb) -> {
            for (String t : kits.keySet()) sb.suggest(t);
            return sb.buildFuture();
        };
        // When the team argument has not been parsed yet, getString throws; the catch turns that
        // into an empty suggestion list instead of an error.
        SuggestionProvider<CommandSourceStack> roleSuggester = (ctx, sb) -> {
            try {
                String team = StringArgumentType.getString(ctx, "team");
                Map<String, Kit> map = kits.get(team);
                if (map != null) for (String r : map.keySet()) sb.suggest(r);
            } catch (Exception ignored) {}
            return sb.buildFuture();
        };

        // Every subcommand below hangs from this root, so this single requires check applies to
        // all of them.
        LiteralArgumentBuilder<CommandSourceStack> kitRoot = Commands.m_82127_("kit")
                .requires(src -> src.m_6761_(2));

        // /kit create <team> <role> [max]
        kitRoot.then(Commands.m_82127_("create")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                        .suggests(teamSuggester)
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                .suggests(roleSuggester)
                                .executes(ctx -> createRole(ctx, StringArgumentType.getString(ctx, "team"), StringArgumentType.getString(ctx, "role"), -1))
                                .then(Commands.m_82129_("max", IntegerArgumentType.integer(1))
                                        .executes(ctx -> createRole(ctx, StringArgumentType.getString(ctx, "team"), StringArgumentType.getString(ctx, "role"), IntegerArgumentType.getInteger(ctx, "max")))
                                )
                        )));

        // /kit delete <team> <role>
        kitRoot.then(Commands.m_82127_("delete")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                        .suggests(teamSuggester)
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                .suggests(roleSuggester)
                                .executes(ctx -> deleteRole(ctx, StringArgumentType.getString(ctx, "team"), StringArgumentType.getString(ctx, "role")))
                        )));

        // /kit setlimit <team> <role> [max]
        kitRoot.then(Commands.m_82127_("setlimit")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                        .suggests(teamSuggester)
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                .suggests(roleSuggester)
                                .executes(ctx -> setLimit(ctx, StringArgumentType.getString(ctx, "team"), StringArgumentType.getString(ctx, "role"), -1))
                                .then(Commands.m_82129_("max", IntegerArgumentType.integer(1))
                                        .executes(ctx -> setLimit(ctx, StringArgumentType.getString(ctx, "team"), StringArgumentType.getString(ctx, "role"), IntegerArgumentType.getInteger(ctx, "max")))
                                )
                        )));

        // /kit save <team> <role>
        kitRoot.then(Commands.m_82127_("save")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                        .suggests(teamSuggester)
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                .suggests(roleSuggester)
                                .executes(ctx -> saveKitFromPlayer(ctx, StringArgumentType.getString(ctx, "team"), StringArgumentType.getString(ctx, "role")))
                        )));

        // /kit give <team> <role> <player>
        kitRoot.then(Commands.m_82127_("give")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                        .suggests(teamSuggester)
                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                .suggests(roleSuggester)
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> giveRole(ctx, StringArgumentType.getString(ctx, "team"), StringArgumentType.getString(ctx, "role"), EntityArgument.m_91474_(ctx, "player")))
                                )
                        )));

        // /kit list <team>
        kitRoot.then(Commands.m_82127_("list")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                        .suggests(teamSuggester)
                        .executes(ctx -> listRoles(ctx, StringArgumentType.getString(ctx, "team")))
                )
        );

        dispatcher.register(kitRoot);
    }

    // При смерти игрока - снимаем назначение роли
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // Deaths of non-player entities are ignored.
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) event.getEntity();
        UUID id = player.m_20148_();

        // Only players holding an assignment get their inventory cleared and the message; other
        // players who die are left untouched.
        if (activeAssignments.containsKey(id)) {
            activeAssignments.remove(id);
            // Убираем экипировку, чтобы не осталось предметов от роли
            player.m_150109_().m_6211_();
            player.m_213846_(Component.m_237113_("Ваша роль была снята при смерти."));
        }
    }

    // Попытка загрузить киты при запуске сервера (если есть файл)
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Must be set before loadKits, because getSavePath picks the world path only when
        // currentServer is non-null.
        currentServer = event.getServer();
        try {
            // If the world file does not exist yet, loadKits returns and keeps whatever the
            // constructor read from config, and the next save copies those kits into the world
            // file.
            loadKits();
        } catch (Exception e) {
            System.out.println("KitRolesMod: не удалось загрузить киты при старте сервера: " + e.getMessage());
        }
    }

    // Сохранение при остановке сервера
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        try {
            // saveKits runs before currentServer is reset because getSavePath reads it; clearing
            // it first would send this save to the config file instead of the world folder.
            if (event.getServer() == currentServer) {
                saveKits();
                currentServer = null;
            } else {
                // попытка сохранить в любом случае
                saveKits();
            }
        } catch (Exception e) {
            System.out.println("KitRolesMod: не удалось сохранить киты при остановке: " + e.getMessage());
        }
    }

    // ---------------- COMMAND IMPLEMENTATIONS ----------------

    private int createRole(CommandContext<CommandSourceStack> ctx, String team, String role, int maxPlayers) {
        // /kit create makes the team on demand, so a team exists as soon as it has its first role.
        kits.computeIfAbsent(team, k -> new HashMap<>());
        Map<String, Kit> teamMap = kits.get(team);
        if (teamMap.containsKey(role)) {
            send(ctx, "Роль уже существует: " + role);
            return 0;
        }
        Kit k = new Kit();
        // The max argument has a minimum of 1, so -1 reaches here only from the form without max;
        // for example "/kit create red scout" gives no limit, while "/kit create red scout 3"
        // gives max 3.
        k.maxPlayers = (maxPlayers <= 0) ? -1 : maxPlayers;
        // A new kit starts with no items; /kit save fills it.
        teamMap.put(role, k);
        saveKitsSafe();
        send(ctx, "Создана роль " + role + " в команде " + team + (k.maxPlayers == -1 ? " (без ограничений)" : (" (max " + k.maxPlayers + ")")));
        return 1;
    }

    private int deleteRole(CommandContext<CommandSourceStack> ctx, String team, String role) {
        Map<String, Kit> teamMap = kits.get(team);
        if (teamMap == null || !teamMap.containsKey(role)) {
            send(ctx, "Роль не найдена: " + role);
            return 0;
        }
        teamMap.remove(role);
        // Dropping an empty team removes it from team suggestions, and /kit list then reports that
        // it has no roles.
        if (teamMap.isEmpty()) kits.remove(team);
        // Удаляем назначения
        activeAssignments.entrySet().removeIf(e -> e.getValue().team.equals(team) && e.getValue().role.equals(role));
        saveKitsSafe();
        send(ctx, "Роль удалена: " + role + " из команды " + team);
        return 1;
    }

    private int setLimit(CommandContext<CommandSourceStack> ctx, String team, String role, int maxPlayers) {
        Map<String, Kit> teamMap = kits.get(team);
        if (teamMap == null || !teamMap.containsKey(role)) {
            send(ctx, "Роль не найдена: " + role);
            return 0;
        }
        Kit k = teamMap.get(role);
        // "/kit setlimit red scout" without max lifts the limit. A lower limit does not remove
        // current holders; giveRole checks it only on later gives.
        k.maxPlayers = (maxPlayers <= 0) ? -1 : maxPlayers;
        saveKitsSafe();
        send(ctx, "Лимит для роли " + role + " в команде " + team + " установлен: " + (k.maxPlayers == -1 ? "без ограничений" : k.maxPlayers));
        return 1;
    }

    private int saveKitFromPlayer(CommandContext<CommandSourceStack> ctx, String team, String role) {
        try {
            // Any exception here, including while getting the player from the command source,
            // falls to the outer catch and is reported back to the sender.
            ServerPlayer player = ctx.getSource().m_81375_();
            kits.computeIfAbsent(team, k -> new HashMap<>());
            Map<String, Kit> teamMap = kits.get(team);

            // /kit save also creates a missing team or role; an existing role keeps its
            // maxPlayers, and its old items are cleared so that slots now empty do not keep stale
            // stacks.
            Kit k = teamMap.computeIfAbsent(role, r -> new Kit());
            k.items.clear();

            Inventory inv = player.m_150109_();
            // Main slots are keyed by their own index, so the kit restores items to the same
            // positions.
            for (int i = 0; i < inv.m_6643_(); i++) {
                ItemStack stack = inv.m_8020_(i);
                if (!stack.m_41619_()) {
                    k.items.put(i, stack.m_41777_());
                }
            }

            // Сохраняем броню под номерами слотов 100..103
            try {
                // Armor stacks get keys 100 + index; for example the stack at index 2 is stored
                // under key 102.
                for (int i = 0; i < player.m_150109_().f_35975_.size(); i++) {
                    ItemStack a = player.m_150109_().f_35975_.get(i);
                    if (!a.m_41619_()) k.items.put(100 + i, a.m_41777_());
                }
            } catch (Exception ignored) {}

            // Сохраняем offhand под номером слота 200
            try {
                // A failure reading armor or offhand is swallowed, so the main inventory items
                // collected above are still saved.
                ItemStack off = player.m_150109_().f_35976_.get(0);
                if (!off.m_41619_()) k.items.put(200, off.m_41777_());
            } catch (Exception ignored) {}

            teamMap.put(role, k);
            saveKitsSafe();
            send(ctx, "Кит сохранён для роли " + role + " в команде " + team + ". (сохранены позиции слотов, броня и оффхенд)");
            return 1;
        } catch (Exception e) {
            send(ctx, "Ошибка при сохранении кита: " + e.getMessage());
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns 0 with no change to the target when the role is missing or its limit is reached; on
     * success it records the assignment before replacing the target's whole inventory with the
     * kit.
     */
    private int giveRole(CommandContext<CommandSourceStack> ctx, String team, String role, ServerPlayer target) {
        Map<String, Kit> teamMap = kits.get(team);
        if (teamMap == null || !teamMap.containsKey(role)) {
            send(ctx, "Роль не найдена: " + role);
            return 0;
        }
        Kit k = teamMap.get(role);

        UUID pid = target.m_20148_();
        AssignedRole prev = activeAssignments.get(pid);
        // A player holds at most one assignment; a different earlier one is dropped here before
        // the limit check, and put back if the limit refuses the give.
        if (prev != null) {
            if (!prev.team.equals(team) || !prev.role.equals(role)) {
                // автоматически снимаем старую роль
                activeAssignments.remove(pid);
            }
        }

        // Roles with maxPlayers -1 skip the holder count entirely.
        if (k.maxPlayers != -1) {
            // Counts the other holders of this exact team and role pair; with max 2 and two holders, a
            // third give is refused.
            long current = activeAssignments.entrySet().stream().filter(a -> !a.getKey().equals(pid) && a.getValue().team.equals(team) && a.getValue().role.equals(role)).count();
            // A refused give leaves the target's inventory untouched, since clearing happens only
            // after this check.
            if (current >= k.maxPlayers) {
                if (prev != null) activeAssignments.put(pid, prev);
                send(ctx, "Достигнут лимит игроков для роли " + role + " в команде " + team + " (max " + k.maxPlayers + ")");
                return 0;
            }
        }

        // Присваиваем
        activeAssignments.put(pid, new AssignedRole(team, role));

        // Очищаем инвентарь и экип.
        target.m_150109_().m_6211_();

        // Восстанавливаем предметы в сохранённые слоты
        for (Map.Entry<Integer, ItemStack> e : k.items.entrySet()) {
            // The assignment was recorded and the inventory cleared just before this loop, so the
            // kit replaces the target's items instead of adding to them.
            int slot = e.getKey();
            ItemStack stack = e.getValue().m_41777_();
            // Keys are routed back as they were stored by saveKitFromPlayer: key 5 goes to main
            // slot 5, key 102 to armor index 2, key 200 to the offhand, and any other key, such as
            // 150, is passed to m_36054_.
            if (slot >= 0 && slot < target.m_150109_().m_6643_()) {
                target.m_150109_().m_6836_(slot, stack);
            } else if (slot >= 100 && slot <= 103) { // броня
                int armorIndex = slot - 100;
                if (armorIndex >= 0 && armorIndex < target.m_150109_().f_35975_.size()) {
                    target.m_150109_().f_35975_.set(armorIndex, stack);
                }
            } else if (slot == 200) { // offhand
                target.m_150109_().f_35976_.set(0, stack);
            } else {
                // если слот вне рамок — просто добавляем
                target.m_150109_().m_36054_(stack);
            }
        }

        // force update
        try {
            // Any exception from this call is ignored, so the give still reports success.
            target.f_36096_.m_38946_();
        } catch (Exception ignored) {}

        send(ctx, "Игрок " + target.m_7755_().getString() + " получил роль " + role + " (команда " + team + "). Предыдущая роль, если была, снята. Роль будет автоматически снята при смерти игрока.");
        return 1;
    }

    /**
     * Returns 0 when the team is unknown or has no roles; otherwise prints one line per role with
     * its live holder count and limit.
     */
    private int listRoles(CommandContext<CommandSourceStack> ctx, String team) {
        Map<String, Kit> teamMap = kits.get(team);
        if (teamMap == null || teamMap.isEmpty()) {
            send(ctx, "У команды " + team + " нет ролей.");
            return 0;
        }
        send(ctx, "Роли команды " + team + ":");
        for (Map.Entry<String, Kit> e : teamMap.entrySet()) {
            String role = e.getKey();
            Kit k = e.getValue();
            // Counts holders from the in-memory assignments, so after a restart every role shows 0
            // players.
            long current = activeAssignments.values().stream().filter(a -> a.team.equals(team) && a.role.equals(role)).count();
            String limitStr = (k.maxPlayers == -1) ? "без ограничений" : ("max " + k.maxPlayers);
            send(ctx, "- " + role + " — " + current + " игроков, " + limitStr);
        }
        return 1;
    }

    // ---------------- PERSISTENCE ----------------

    private synchronized void saveKitsSafe() {
        // Command handlers save through this wrapper, so a write failure is only printed and the
        // command still returns success.
        try {
            saveKits();
        } catch (Exception e) {
            System.out.println("KitRolesMod: не удалось сохранить киты: " + e.getMessage());
        }
    }

    private synchronized void saveKits() throws IOException {
        // File layout: the root tag is keyed by team name, each team tag by role name, and each
        // role tag holds maxPlayers plus an "items" list of {slot, stack} tags; a role red/scout
        // with a sword in slot 0 becomes red → scout → {maxPlayers: -1, items: [{slot: 0, stack:
        // ...}]}.
        CompoundTag root = new CompoundTag();
        for (Map.Entry<String, Map<String, Kit>> teamE : kits.entrySet()) {
            String team = teamE.getKey();
            CompoundTag teamTag = new CompoundTag();
            for (Map.Entry<String, Kit> roleE : teamE.getValue().entrySet()) {
                String role = roleE.getKey();
                Kit k = roleE.getValue();
                CompoundTag roleTag = new CompoundTag();
                roleTag.m_128405_("maxPlayers", k.maxPlayers);
                ListTag itemsList = new ListTag();
                for (Map.Entry<Integer, ItemStack> en : k.items.entrySet()) {
                    CompoundTag it = new CompoundTag();
                    it.m_128405_("slot", en.getKey());
                    CompoundTag stackTag = new CompoundTag();
                    en.getValue().m_41739_(stackTag);
                    it.m_128365_("stack", stackTag);
                    itemsList.add(it);
                }
                roleTag.m_128365_("items", itemsList);
                teamTag.m_128365_(role, roleTag);
            }
            root.m_128365_(team, teamTag);
        }

        // Если сервер запущен, пишем в папку data мира, иначе в configSaveFile.
        File f = getSavePath().toFile();
        File parent = f.getParentFile();
        // Creates the missing folder, such as the world data folder, on the first save.
        if (parent != null && !parent.exists()) parent.mkdirs();
        NbtIo.m_128944_(root, f);
    }

    private synchronized void loadKits() throws IOException {
        File f = getSavePath().toFile();
        // When the chosen file is missing, the config file is read in its place only if no server
        // is recorded, its path differs from f and it exists; in every other case kits stays as it
        // was.
        if (!f.exists()) {
            // Файла нет — читаем из config только без сервера, если путь другой и файл в config есть
            if (currentServer != null || configSaveFile.toFile().equals(f) || !configSaveFile.toFile().exists()) {
                return;
            }
            f = configSaveFile.toFile();
        }
        CompoundTag root = NbtIo.m_128937_(f);
        // The map is cleared only after the file has been read, so a read that throws leaves the
        // previous kits in place.
        kits.clear();
        for (String team : root.m_128431_()) {
            CompoundTag teamTag = root.m_128469_(team);
            Map<String, Kit> roleMap = new HashMap<>();
            for (String role : teamTag.m_128431_()) {
                CompoundTag roleTag = teamTag.m_128469_(role);
                Kit k = new Kit();
                // maxPlayers is read back exactly as written, so -1 keeps meaning no limit after a
                // reload.
                k.maxPlayers = roleTag.m_128451_("maxPlayers");
                ListTag itemsList = roleTag.m_128437_("items", 10);
                for (int i = 0; i < itemsList.size(); i++) {
                    CompoundTag it = itemsList.m_128728_(i);
                    int slot = it.m_128451_("slot");
                    CompoundTag stackTag = it.m_128469_("stack");
                    ItemStack stack = ItemStack.m_41712_(stackTag);
                    k.items.put(slot, stack);
                }
                roleMap.put(role, k);
            }
            kits.put(team, roleMap);
        }
    }

    // Возвращает путь к файлу сохранения: <world>/data/kitroles_kits.dat
    private Path getSavePath() {
        if (currentServer != null) {
            try {
                // If resolving the world folder throws, the method falls through to the config
                // file path.
                Path worldRoot = currentServer.m_129843_(LevelResource.f_78182_); // путь к корню мира
                Path dataDir = worldRoot.resolve("data");
                return dataDir.resolve("kitroles_kits.dat");
            } catch (Exception ignored) {}
        }
        return configSaveFile;
    }

    private void send(CommandContext<CommandSourceStack> ctx, String msg) {
        // The message text is built inside a supplier; each command reply goes back to the source
        // that ran the command.
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
    }

    // ---------------- internal classes ----------------

    private static class Kit {
        /**
         * Keys encode where each stack came from: 0 up to the inventory size for main slots, 100
         * to 103 for armor and 200 for the offhand.
         */
        public final Map<Integer, ItemStack> items = new HashMap<>();
        public int maxPlayers = -1; // -1 = no limit
    }

    /**
     * Filters compare team and role fields one by one, since this class does not override equals.
     */
    private static class AssignedRole {
        public final String team;
        public final String role;
        public AssignedRole(String team, String role) { this.team = team; this.role = role; }
    }
}
