/*
 * Stand-in for the Minecraft server that hosts the plug-in: not a game server. It loads plugin.yml,
 * enables the plug-in and feeds it players, commands, clicks and events typed one a line at its console.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs one plug-in on a single thread. start reads plugin.yml from the classpath, builds the
 * command table and default permissions, then creates and enables the main class. main feeds
 * console lines to perform until stop or the end of input, and stop disables the plug-in. Events
 * are fired synchronously through the shared static pluginManager, and start clears the static
 * maps of players, worlds and commands.
 */
public final class Host {
    public static PrintStream out = System.out;
    public static PluginManager pluginManager;
    public static BukkitScheduler scheduler;
    public static final ConsoleCommandSender console = new ConsoleCommandSender();
    public static final Map<String, World> worlds = new LinkedHashMap<>();
    public static final Set<String> defaultPermissions = new HashSet<>();
    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static final Map<String, Command> commands = new HashMap<>();
    private static JavaPlugin plugin;

    private Host() {}

    /** java standin.Host [server folder]: actions one a line from standard input, until stop or its end. */
    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && perform(line)) { }
        stop();
    }

    /** Loads plugin.yml, gives the plug-in its data folder plugins/<name> and calls onEnable. */
    @SuppressWarnings("unchecked")
    public static void start(File serverFolder) throws Exception {
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
        worlds.clear();
        worlds.put("world", new World("world", 0, 64, 0));
        worlds.put("world_nether", new World("world_nether", 0, 70, 0));
        players.clear();
        commands.clear();
        defaultPermissions.clear();

        Map<String, Object> yml;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found");
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile((String) yml.get("name"),
                String.valueOf(yml.get("version")), (String) yml.get("main"));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
            Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
            List<String> aliasList = aliases instanceof List<?> list ? (List<String>) list
                    : aliases == null ? List.of() : List.of(aliases.toString());
            Command command = new Command(entry.getKey());
            commands.put(entry.getKey().toLowerCase(), command);
            for (String alias : aliasList) commands.putIfAbsent(alias.toLowerCase(), command);
        }
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
        perms.forEach((node, settings) -> {
            // Only permissions whose default is the boolean true are granted here. Bukkit also
            // reads op, not op and false, and gives a permission with no default to operators.
            if (settings != null && Boolean.TRUE.equals(settings.get("default"))) defaultPermissions.add(node);
        });

        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(new File(serverFolder, "plugins/" + description.getName()), description, logger(description.getName()));
        plugin.onEnable();
    }

    public static void stop() {
        if (plugin == null) return;
        plugin.onDisable();
        plugin = null;
        out.println("* server stopped");
    }

    private static Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        logger.setLevel(Level.ALL);
        return logger;
    }

    /** Prints what a player or the console is sent, a line each, colour codes stripped. */
    public static void print(String name, String message) {
        for (String line : message.split("\n")) out.println("[" + name + "] " + ChatColor.stripColor(line));
    }

    public static void printMenu(Player player, Inventory menu) {
        print(player.getName(), "menu: " + menu.getTitle());
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null) out.println("  " + slot + ": " + describe(item));
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getAmount() != 1) text.append(" x").append(item.getAmount());
        if (meta.getDisplayName() != null) text.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta.getLore() != null) for (String line : meta.getLore()) text.append(" | ").append(line);
        return ChatColor.stripColor(text.toString());
    }

    public static List<Player> onlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player p : players.values()) if (p.isOnline()) online.add(p);
        return online;
    }

    public static Player onlinePlayer(UUID uuid) {
        for (Player p : onlinePlayers()) if (p.getUniqueId().equals(uuid)) return p;
        return null;
    }

    public static Player onlinePlayer(String name) {
        Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    /** A command by its name or one of its aliases. */
    public static Command command(String name) { return commands.get(name.toLowerCase()); }

    /** The executor gets the label as typed. */
    public static boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = words(commandLine);
        Command command = registered(sender, parts[0]);
        if (command == null) return false;
        // A false return from onCommand sends nothing here, whereas Bukkit then sends the
        // command's usage message.
        return command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private static String[] words(String commandLine) {
        return commandLine.replaceFirst("^/", "").trim().split(" +");
    }

    /** The command that a plug-in registered under this label, or null once the sender is told it is unknown. */
    private static Command registered(CommandSender sender, String label) {
        Command command = command(label);
        if (command != null && command.getExecutor() != null) return command;
        sender.sendMessage("Unknown command: " + label);
        return null;
    }

    /** PlayerQuitEvent fires while the player is still online. */
    public static void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        player.closeInventory();
        out.println("* " + player.getName() + " left");
    }

    /** Runs one console action; false once the action is stop. */
    public static boolean perform(String line) throws Exception {
        String[] a = line.trim().split(" +");
        if (a[0].isEmpty() || a[0].startsWith("#")) return true;
        if (a[0].equals("stop")) return false;
        if (a[0].equals("tick")) {
            scheduler.advance(a.length > 1 ? Long.parseLong(a[1]) : 1);
            return true;
        }
        if (a.length < 2) {
            out.println("* unknown action: " + line);
            return true;
        }
        String rest = line.stripLeading().substring(a[0].length()).stripLeading();
        String afterName = rest.substring(a[1].length()).stripLeading();
        if (a[0].equals("join")) {
            join(a[1], a.length > 2 ? a[2] : "127.0.0.1");
            return true;
        }
        if (a[0].equals("cmd") || a[0].equals("tab")) {
            CommandSender sender = a[1].equalsIgnoreCase("console") ? console : onlinePlayer(a[1]);
            if (sender == null) out.println("* " + a[1] + " is not online");
            else if (a[0].equals("cmd")) command(sender, afterName);
            else tab(sender, afterName);
            return true;
        }
        Player player = a[0].equals("op") || a[0].equals("perm") ? known(a[1]) : onlinePlayer(a[1]);
        if (player == null) {
            out.println("* " + a[1] + " is not online");
            return true;
        }
        switch (a[0]) {
            case "quit" -> quit(player);
            case "op" -> player.setOp(true);
            case "perm" -> player.addPermission(a[2]);
            case "chat" -> chat(player, afterName);
            case "move" -> move(player, a);
            case "tp" -> {
                player.teleport(place(player, a), PlayerTeleportEvent.TeleportCause.COMMAND);
                print(player.getName(), "at " + player.getLocation());
            }
            case "click" -> click(player, Integer.parseInt(a[2]));
            case "kill" -> kill(player, a.length > 2 ? onlinePlayer(a[2]) : null);
            case "break" -> pluginManager.callEvent(new BlockBreakEvent(player));
            case "place" -> pluginManager.callEvent(new BlockPlaceEvent(player));
            case "craft" -> pluginManager.callEvent(new CraftItemEvent(player));
            case "chest" -> openChest(player);
            case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()),
                    a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "show" -> show(player);
            default -> out.println("* unknown action: " + line);
        }
        return true;
    }

    private static Player known(String name) {
        return players.computeIfAbsent(name.toLowerCase(), k -> new Player(name, uuid(name)));
    }

    /** A name always gets the same UUID, so data survives a restart. */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void join(String name, String ip) throws Exception {
        if (onlinePlayer(name) != null) {
            out.println("* " + name + " is already online");
            return;
        }
        InetAddress address = InetAddress.getByName(ip);
        // This event runs on the console thread and no PlayerLoginEvent follows it. Bukkit fires
        // the pre-login event off the main thread and a PlayerLoginEvent after it.
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(address);
        pluginManager.callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(name, "refused: " + login.getKickMessage());
            return;
        }
        Player player = known(name);
        player.setAddress(new InetSocketAddress(address, 25565));
        player.setLocation(worlds.get("world").getSpawnLocation());
        player.setOnline(true);
        out.println("* " + name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** For a player, PlayerCommandPreprocessEvent first; a cancelled one runs nothing. */
    private static void command(CommandSender sender, String commandLine) {
        if (sender instanceof Player player) {
            // The original commandLine is dispatched whatever handlers do, while in Bukkit a
            // handler can rewrite the command through the event's message.
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player);
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
        }
        dispatch(sender, commandLine);
    }

    /** With no completer, or one that returns null, online names are offered, as the server does. */
    private static void tab(CommandSender sender, String commandLine) {
        List<String> parts = new ArrayList<>(Arrays.asList(words(commandLine)));
        if (commandLine.endsWith(" ")) parts.add("");
        Command command = registered(sender, parts.get(0));
        if (command == null) return;
        String[] args = parts.subList(1, parts.size()).toArray(new String[0]);
        TabCompleter completer = command.getTabCompleter();
        List<String> options = completer == null ? null : completer.onTabComplete(sender, command, parts.get(0), args);
        if (options == null) {
            options = new ArrayList<>();
            String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
            for (Player p : onlinePlayers()) if (p.getName().toLowerCase().startsWith(last)) options.add(p.getName());
        }
        sender.sendMessage("tab: " + String.join(", ", options));
    }

    private static void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        // The original text goes to every online player and the console. Bukkit uses the event's
        // message, format and recipients, so handler changes to those have no effect here.
        for (Player p : onlinePlayers()) p.sendMessage("<" + player.getName() + "> " + message);
        console.sendMessage("<" + player.getName() + "> " + message);
    }

    private static Location place(Player player, String[] a) {
        World world = a.length > 5 ? worlds.get(a[5]) : player.getWorld();
        if (world == null) throw new IllegalArgumentException("no world " + a[5]);
        Location from = player.getLocation();
        return new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                from.getYaw(), from.getPitch());
    }

    /** Unless cancelled or a handler teleported the player, the player ends at the target. */
    private static void move(Player player, String[] a) {
        Location to = place(player, a);
        int teleports = player.getTeleportCount();
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        // The target built here is kept even when a handler calls setTo on the event, which in
        // Bukkit would redirect the move.
        if (!event.isCancelled() && player.getTeleportCount() == teleports) player.setLocation(to);
        print(player.getName(), "at " + player.getLocation());
    }

    private static void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            out.println("* " + player.getName() + " has no menu open");
            return;
        }
        // Only the event is fired and the clicked item is never moved, so an uncancelled click
        // leaves both inventories as they were.
        pluginManager.callEvent(new InventoryClickEvent(view, view.getTopInventory(), slot));
    }

    /**
     * The victim's items go into the drops and, unless a handler keeps the inventory, are emptied
     * after the event; then the victim respawns (world spawn unless a handler says otherwise).
     */
    private static void kill(Player victim, Player killer) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : victim.getInventory().getContents()) if (item != null) drops.add(item);
        for (ItemStack item : victim.getInventory().getArmorContents()) if (item != null) drops.add(item);
        victim.setKiller(killer);
        PlayerDeathEvent death = new PlayerDeathEvent(victim, drops, victim.getLevel());
        pluginManager.callEvent(death);
        if (!death.getKeepInventory()) {
            victim.getInventory().clear();
            victim.getInventory().setArmorContents(null);
        }
        // Drops are only counted here and are never put into a world.
        out.println("* " + victim.getName() + " died" + (killer != null ? ", killed by " + killer.getName() : "")
                + "; drops: " + death.getDrops().size());
        victim.setKiller(null);
        victim.setHealth(20);
        victim.setFoodLevel(20);
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(victim, worlds.get("world").getSpawnLocation());
        pluginManager.callEvent(respawn);
        victim.setLocation(respawn.getRespawnLocation());
        print(victim.getName(), "respawned at " + victim.getLocation());
    }

    private static void openChest(Player player) {
        Chest chest = new Chest() {
            private final Inventory inventory = new Inventory(this, 27, "Chest");
            @Override public Inventory getInventory() { return inventory; }
        };
        player.openInventory(chest.getInventory());
    }

    private static void show(Player player) {
        print(player.getName(), player.toString());
        for (int slot = 0; slot < 36; slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item != null) out.println("  inventory " + slot + ": " + describe(item));
        }
        ItemStack[] armor = player.getInventory().getArmorContents();
        for (int i = 0; i < armor.length; i++) if (armor[i] != null) out.println("  armor " + i + ": " + describe(armor[i]));
        for (PotionEffect effect : player.getActivePotionEffects()) {
            out.println("  effect " + effect.getType() + " amplifier " + effect.getAmplifier() + " for " + effect.getDuration() + " ticks");
        }
        if (player.getOpenInventory() != null) out.println("  menu open: " + ChatColor.stripColor(player.getOpenInventory().getTopInventory().getTitle()));
        for (Player other : onlinePlayers()) if (!player.canSee(other)) out.println("  cannot see " + other.getName());
    }
}
