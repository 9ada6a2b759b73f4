/*
 * A Bukkit plugin that moderates players: it warns, mutes, bans, freezes, jails, vanishes and
 * checks them, runs events, takes reports and shows statistics. The main per-player record (name,
 * warning count, mute and ban end times, freeze flag, saved event inventory) lives in one YAML
 * tree loaded from database.yml, and nearly every change is written back at once through saveData.
 * onEnable builds the managers and GUIs, registers this class as listener, command executor and
 * tab completer, and then restores frozen players. Command handlers check permission and
 * arguments, then call an action method that updates the record, notifies players and logs the
 * action. Two collections are shared by the handlers: the frozen map and the vanished set.
 */
package ru.landaNia.admin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import ru.landaNia.admin.check.CheckGUI;
import ru.landaNia.admin.check.CheckManager;
import ru.landaNia.admin.gui.ArmorGUI;
import ru.landaNia.admin.gui.BuffGUI;
import ru.landaNia.admin.gui.EventGUI;
import ru.landaNia.admin.gui.PunishmentGUI;
import ru.landaNia.admin.gui.PunishmentPanelGUI;
import ru.landaNia.admin.gui.ReportDetailGUI;
import ru.landaNia.admin.gui.ReportListGUI;
import ru.landaNia.admin.gui.StatsGUI;
import ru.landaNia.admin.gui.SwordGUI;
import ru.landaNia.admin.gui.TimeSelectGUI;
import ru.landaNia.admin.jail.JailListener;
import ru.landaNia.admin.jail.JailManager;
import ru.landaNia.admin.protection.AntiBot;
import ru.landaNia.admin.protection.AntiRelog;
import ru.landaNia.admin.protection.ConnectionThrottle;
import ru.landaNia.admin.report.Report;
import ru.landaNia.admin.report.ReportManager;
import ru.landaNia.admin.stats.ActivityTracker;
import ru.landaNia.admin.stats.AdminStatsManager;
import ru.landaNia.admin.stats.StatsListener;
import ru.landaNia.admin.stats.StatsManager;
import ru.landaNia.admin.stats.TimeUtil;

/**
 * This one object is the plugin, its own event listener, the executor for every command in the
 * list in onEnable, and the tab completer for three of them, so all dispatch below runs through
 * shared fields.
 */
public class AdminTools extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Set at the start of onEnable and never cleared here, so it is null only before the plugin
     * first enables.
     */
    private static AdminTools instance;

    /**
     * Points at database.yml in the plugin's data folder, and dataConfig is the in-memory tree
     * read from it once at enable. Every setter in this class changes dataConfig and then calls
     * saveData, which rewrites the whole file from memory.
     */
    private File dataFile;
    private FileConfiguration dataConfig;

    /**
     * Only true is ever stored, and the checks below use containsKey, so being a key is what marks
     * a player as frozen. It mirrors the players.<uuid>.frozen flag on disk, and every freeze or
     * unfreeze path updates both.
     */
    private final Map<UUID, Boolean> frozenPlayers = new HashMap<>();

    /**
     * Formats the ban date and the unban date in the kick message, for example 05.03.2024 18:30
     * for day, month, year, hour and minute.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Parses the date an admin was appointed in sendAdminStats. A value stored in any other
     * pattern fails to parse, and the days-since figure then stays at 1.
     */
    private final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * The managers are assigned only in onEnable, so they are null before that. This is why
     * onDisable null-checks each one before use.
     */
    private ConfigManager configManager;
    private MessagesManager messagesManager;
    private EventManager eventManager;
    private PunishmentManager punishmentManager;
    private AdminChatManager adminChatManager;
    private ReportManager reportManager;
    private JailManager jailManager;
    private StatsManager statsManager;
    private AdminStatsManager adminStatsManager;
    private ActivityTracker activityTracker;

    /**
     * The GUI objects are built after all managers, so a GUI constructor that reads a manager
     * through this plugin finds it set.
     */
    private EventGUI eventGUI;
    private ArmorGUI armorGUI;
    private SwordGUI swordGUI;
    private BuffGUI buffGUI;
    private PunishmentGUI punishmentGUI;
    private ReportListGUI reportListGUI;
    private ReportDetailGUI reportDetailGUI;
    private PunishmentPanelGUI punishmentPanelGUI;
    private TimeSelectGUI timeSelectGUI;
    private StatsGUI statsGUI;

    private CheckManager checkManager;
    private CheckGUI checkGUI;

    /**
     * Vanished admins are kept only in memory, and nothing in this class writes the set to the
     * data file. An admin stays in the set after quitting, so the vanish is applied again if they
     * rejoin during the same run.
     */
    private final Set<UUID> vanished = new HashSet<>();

    @Override
    public void onEnable() {
        // Assigned first, so anything created below that reaches the plugin through getInstance
        // gets this object and not null.
        instance = this;

        // The folder is created first because createNewFile fails when the parent directory does
        // not exist.
        if (!getDataFolder().exists()) getDataFolder().mkdirs();

        dataFile = new File(getDataFolder(), "database.yml");
        // A failed create is only printed and enable carries on, so the plugin still starts with
        // whatever loadConfiguration returns for the file.
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Loaded once. All later reads and writes go through this in-memory copy, so an edit made
        // to database.yml while the server runs is overwritten by the next saveData.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        // All managers are created before any listener or command is registered, so no handler can
        // run while one of these fields is still null.
        configManager = new ConfigManager(this);
        messagesManager = new MessagesManager(this);
        eventManager = new EventManager(this);
        punishmentManager = new PunishmentManager(this);
        adminChatManager = new AdminChatManager(this);
        activityTracker = new ActivityTracker(this);
        statsManager = new StatsManager(this);
        adminStatsManager = new AdminStatsManager(this);
        reportManager = new ReportManager(this);
        jailManager = new JailManager(this);
        checkManager = new CheckManager(this);

        eventGUI = new EventGUI(this);
        armorGUI = new ArmorGUI(this);
        swordGUI = new SwordGUI(this);
        buffGUI = new BuffGUI(this);
        punishmentGUI = new PunishmentGUI(this);
        reportListGUI = new ReportListGUI(this);
        reportDetailGUI = new ReportDetailGUI(this);
        punishmentPanelGUI = new PunishmentPanelGUI(this);
        timeSelectGUI = new TimeSelectGUI(this);
        statsGUI = new StatsGUI(this);
        checkGUI = new CheckGUI(this);

        // These three settings are read straight from the plugin config and default to true, so a
        // missing key turns the protection on. The created objects are not kept in any field here.
        if (getConfig().getBoolean("anti_relog.enabled", true)) new AntiRelog(this);
        if (getConfig().getBoolean("anti_bot.enabled", true)) new AntiBot(this);
        if (getConfig().getBoolean("connection_throttle.enabled", true)) new ConnectionThrottle(this);

        // The jail radius is read once here and passed to the listener's constructor, so a later
        // /admintools reload config does not reach the listener already registered.
        if (configManager.isJailEnabled()) {
            Bukkit.getPluginManager().registerEvents(
                    new JailListener(this, configManager.getJailRadius()), this);
        }

        if (configManager.isStatsEnabled()) {
            Bukkit.getPluginManager().registerEvents(new StatsListener(this), this);
            // 1200 ticks is 60 seconds at Bukkit's 20 ticks per second. The task first runs one
            // minute after enable, then once a minute, and records the current world of each
            // online player.
            Bukkit.getScheduler().runTaskTimer(this, () -> {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    statsManager.trackWorld(p.getUniqueId(), p.getWorld());
                }
            }, 1200L, 1200L);
        }

        // Each name must be declared in plugin.yml. A missing one is only logged by
        // registerCommand, and that command then stays without an executor.
        for (String cmd : new String[]{"rwarn", "runwarn", "rmute", "runmute", "rban", "runban",
                "fz", "unfz", "reventcreate", "rec", "eventmanagement", "eg",
                "revent", "rcevent", "eventregstop", "fzevent", "unfzevent",
                "givearmor", "givesword", "rfevent", "buff", "rpunish",
                "rc", "report", "reports", "rstats", "rastats", "rjail", "runjail",
                "setjail", "rpanel", "rv", "rcheck", "rmc", "setcheck", "admintools"}) {
            registerCommand(cmd);
        }

        // Only these three commands get this class as tab completer, and onTabComplete has
        // branches for just these three.
        if (getCommand("rcheck") != null) getCommand("rcheck").setTabCompleter(this);
        if (getCommand("rmc") != null) getCommand("rmc").setTabCompleter(this);
        if (getCommand("admintools") != null) getCommand("admintools").setTabCompleter(this);

        // The listener is registered after all managers exist. Players already online when the
        // plugin enables are not passed through onPlayerJoin, so their record and stats entry are
        // not created here.
        Bukkit.getPluginManager().registerEvents(this, this);
        // Runs after registration, so from this point the move handler pins any player whose
        // stored frozen flag is true.
        loadAllPlayers();

        getLogger().info("AdminTools v" + getDescription().getVersion() + " successfully loaded!");
    }

    /**
     * Binds the command to this executor. Only a command that plugin.yml declares returns non-null
     * from getCommand; any other name gets a warning instead.
     */
    private void registerCommand(String name) {
        if (getCommand(name) != null) getCommand(name).setExecutor(this);
        else getLogger().warning("Command '" + name + "' is missing from plugin.yml!");
    }

    @Override
    public void onDisable() {
        // Shutdown runs in this order. Any active event is ended, then checked players are
        // returned to their stored locations, then online time and the in-memory statistics
        // counters are flushed for everyone online, then reports are closed. Player flags are
        // saved last.
        if (eventManager != null && eventManager.isEventActive()) {
            eventManager.endEvent(null, true);
        }
        if (checkManager != null) {
            // Every active session is ended. A target who is offline is not teleported, but the
            // session is still closed.
            for (UUID target : checkManager.getActiveTargets()) {
                CheckManager.CheckSession session = checkManager.getSession(target);
                Player targetPlayer = Bukkit.getPlayer(target);
                if (targetPlayer != null && session != null && session.getReturnLocation() != null) {
                    targetPlayer.teleport(session.getReturnLocation());
                }
                checkManager.endCheck(target);
            }
        }
        if (activityTracker != null) {
            // Closes the open online-time session of each player still connected before the stats
            // are flushed below.
            for (Player p : Bukkit.getOnlinePlayers()) activityTracker.onQuit(p.getUniqueId());
        }
        if (statsManager != null) statsManager.flushToDisk();
        if (reportManager != null) reportManager.close();
        // Runs after the steps above and writes the whole data file, including the frozen flags.
        saveAllPlayers();
        getLogger().info("AdminTools unloaded!");
    }

    public static AdminTools getInstance() { return instance; }

    public ConfigManager getConfigManager() { return configManager; }
    public FileConfiguration getDataConfig() { return dataConfig; }
    public Map<UUID, Boolean> getFrozenPlayers() { return frozenPlayers; }
    public EventManager getEventManager() { return eventManager; }
    public MessagesManager getMessagesManager() { return messagesManager; }
    public PunishmentManager getPunishmentManager() { return punishmentManager; }
    public AdminChatManager getAdminChatManager() { return adminChatManager; }
    public ReportManager getReportManager() { return reportManager; }
    public JailManager getJailManager() { return jailManager; }
    public StatsManager getStatsManager() { return statsManager; }
    public AdminStatsManager getAdminStatsManager() { return adminStatsManager; }
    public ActivityTracker getActivityTracker() { return activityTracker; }
    public EventGUI getEventGUI() { return eventGUI; }
    public ArmorGUI getArmorGUI() { return armorGUI; }
    public SwordGUI getSwordGUI() { return swordGUI; }
    public BuffGUI getBuffGUI() { return buffGUI; }
    public PunishmentGUI getPunishmentGUI() { return punishmentGUI; }
    public ReportListGUI getReportListGUI() { return reportListGUI; }
    public ReportDetailGUI getReportDetailGUI() { return reportDetailGUI; }
    public PunishmentPanelGUI getPunishmentPanelGUI() { return punishmentPanelGUI; }
    public TimeSelectGUI getTimeSelectGUI() { return timeSelectGUI; }
    public StatsGUI getStatsGUI() { return statsGUI; }
    public CheckManager getCheckManager() { return checkManager; }
    public CheckGUI getCheckGUI() { return checkGUI; }

    /**
     * Rebuilds the in-memory frozen map from the data file. Every key under players must be a UUID
     * string, because UUID.fromString throws on any other key. Only records whose frozen flag is
     * true are added.
     */
    private void loadAllPlayers() {
        if (dataConfig.contains("players") && dataConfig.getConfigurationSection("players") != null) {
            for (String uuidStr : dataConfig.getConfigurationSection("players").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                boolean frozen = dataConfig.getBoolean("players." + uuidStr + ".frozen", false);
                if (frozen) frozenPlayers.put(uuid, true);
            }
        }
    }

    /**
     * Writes true for each frozen player. Unfreezing writes false at once, so an unfrozen player's
     * flag is already false on disk.
     */
    private void saveAllPlayers() {
        for (UUID uuid : frozenPlayers.keySet()) {
            dataConfig.set("players." + uuid + ".frozen", true);
        }
        saveData();
    }

    /**
     * Errors are printed and swallowed, so callers never see a failed write, and the in-memory
     * value stays changed even if the file does not.
     */
    public void saveData() {
        try { dataConfig.save(dataFile); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * A new player gets a full record with zero warnings, zero mute and ban end times and no
     * freeze, and it is saved at once. For a known player only the name is refreshed, and that
     * change is not saved here; it reaches disk with the next saveData call.
     */
    public void createPlayerIfNotExists(UUID uuid, String name) {
        String path = "players." + uuid;
        if (!dataConfig.contains(path)) {
            dataConfig.set(path + ".name", name);
            dataConfig.set(path + ".warns", 0);
            dataConfig.set(path + ".mute_end", 0);
            dataConfig.set(path + ".ban_end", 0);
            dataConfig.set(path + ".frozen", false);
            saveData();
        } else {
            dataConfig.set(path + ".name", name);
        }
    }

    /**
     * Unknown players read as 0 warnings, so callers need not create the record first.
     */
    public int getWarns(UUID uuid) { return dataConfig.getInt("players." + uuid + ".warns", 0); }
    /**
     * Stores the count as given and does not check it against the ban limit; only warnPlayer acts
     * on that limit.
     */
    public void setWarns(UUID uuid, int warns) { dataConfig.set("players." + uuid + ".warns", warns); saveData(); }

    /**
     * An end time of 0 means not muted, and a negative one means permanent. A positive end time
     * that has already passed is reset to 0 and saved, so an expired mute is cleared the first
     * time it is checked. This method runs from the async chat handler, so there the reset is
     * handed to the main thread, which checks the mute again before clearing it.
     */
    public boolean isMuted(UUID uuid) {
        // Example: a 30-minute mute set at 12:00 stores 12:30 in epoch milliseconds. At 12:31
        // currentTimeMillis is larger, so the mute clears. At exactly 12:30 the strict comparison
        // still reports the player as muted.
        long muteEnd = dataConfig.getLong("players." + uuid + ".mute_end", 0L);
        if (muteEnd == 0L) return false;
        // A negative end time marks a permanent mute
        if (muteEnd < 0L) return true;
        if (System.currentTimeMillis() > muteEnd) {
            if (!Bukkit.isPrimaryThread()) {
                Bukkit.getScheduler().runTask(this, () -> isMuted(uuid));
                return false;
            }
            dataConfig.set("players." + uuid + ".mute_end", 0);
            saveData();
            return false;
        }
        return true;
    }

    /**
     * The value is 0 for no mute, negative for permanent, or an epoch time in milliseconds for a
     * timed mute, and it is stored and saved as given.
     */
    public void setMuteEnd(UUID uuid, long time) { dataConfig.set("players." + uuid + ".mute_end", time); saveData(); }

    /**
     * Uses the same 0, negative and epoch-millisecond rules as isMuted, but clears an expired ban
     * on whatever thread calls it. In this class it is called from the join handler, command
     * handlers and the stats view.
     */
    public boolean isBanned(UUID uuid) {
        long banEnd = dataConfig.getLong("players." + uuid + ".ban_end", 0L);
        if (banEnd == 0L) return false;
        // A negative end time marks a permanent ban
        if (banEnd < 0L) return true;
        if (System.currentTimeMillis() > banEnd) {
            dataConfig.set("players." + uuid + ".ban_end", 0);
            saveData();
            return false;
        }
        return true;
    }

    /**
     * Writes the ban, then kicks the target if online, then logs it. The warning count is reset to
     * 0, so a player whose ban came from too many warnings starts again from zero. Any end time
     * not above zero is labelled Permanent in the punishment log.
     */
    public void banPlayer(UUID uuid, long banEndTime, String author, String reason) {
        String path = "players." + uuid;
        dataConfig.set(path + ".ban_end", banEndTime);
        dataConfig.set(path + ".ban_author", author);
        dataConfig.set(path + ".ban_reason", reason);
        dataConfig.set(path + ".warns", 0);
        saveData();

        // The stored name is used for an offline target, or the UUID text if the record has no
        // name. An online target's live name replaces it.
        String targetName = dataConfig.getString(path + ".name", uuid.toString());
        Player target = Bukkit.getPlayer(uuid);
        if (target != null && target.isOnline()) {
            targetName = target.getName();
            target.kickPlayer(buildBanMessage(uuid, author, reason, banEndTime));
        }

        String durationStr;
        if (banEndTime > 0) {
            // Example: a 7-day ban computed a few milliseconds earlier leaves just under
            // 604,800,000 ms. That divides to about 6.9999 days and rounds to 7. Anything under
            // half a day rounds to 0 and is raised to 1 by Math.max.
            long millis = banEndTime - System.currentTimeMillis();
            long days = Math.max(1, Math.round(millis / (1000.0 * 60 * 60 * 24)));
            durationStr = days + (days == 1 ? " day" : " days");
        } else {
            durationStr = "Permanent";
        }
        punishmentManager.addPunishment(uuid, targetName, "Ban", author, reason, durationStr);
        statsManager.recordAction(uuid, "Banned by " + author);
    }

    public String buildBanMessage(UUID uuid, String author, String reason, long banEndTime) {
        // The date placeholder is the moment the message is built, not when the ban was given, so
        // the kick on a later join shows the join time. Map.of rejects null values, so reason and
        // author must not be null.
        String unbanDate = banEndTime > 0 ? dateFormat.format(new Date(banEndTime)) : "PERMANENT";
        return messagesManager.getMessage("ban-kick-message",
                Map.of("reason", reason,
                        "admin", author,
                        "date", dateFormat.format(new Date()),
                        "unban", unbanDate)
        );
    }

    /**
     * Setting a key to null removes it from the configuration tree. The warning count is left
     * unchanged, and no punishment entry is added for the unban.
     */
    public void unbanPlayer(UUID uuid) {
        String path = "players." + uuid;
        dataConfig.set(path + ".ban_end", 0);
        dataConfig.set(path + ".ban_author", null);
        dataConfig.set(path + ".ban_reason", null);
        saveData();
    }

    /**
     * Scans every stored record in order and compares names without regard to case, so if two
     * records hold the same name the first key found wins. If no record matches, the stats
     * manager's lookup is tried, and null means neither source knows the name.
     */
    public UUID getOfflineUUID(String name) {
        if (dataConfig.contains("players") && dataConfig.getConfigurationSection("players") != null) {
            for (String uuidStr : dataConfig.getConfigurationSection("players").getKeys(false)) {
                String savedName = dataConfig.getString("players." + uuidStr + ".name");
                if (savedName != null && savedName.equalsIgnoreCase(name)) {
                    return UUID.fromString(uuidStr);
                }
            }
        }
        if (statsManager != null) {
            return statsManager.findUUIDByName(name);
        }
        return null;
    }

    /**
     * Updates the map and the disk flag together, so the freeze survives a restart. The punishment
     * log names System as the author, not the admin.
     */
    public void freezePlayer(Player player) {
        frozenPlayers.put(player.getUniqueId(), true);
        dataConfig.set("players." + player.getUniqueId() + ".frozen", true);
        saveData();
        player.sendMessage(messagesManager.getMessageWithPrefix("freeze-received"));
        punishmentManager.addPunishment(player.getUniqueId(), player.getName(), "Freeze", "System", "Frozen by admin", "Until unfrozen");
    }

    /**
     * Unfreezing writes false instead of deleting the key, and adds no punishment entry.
     */
    public void unfreezePlayer(Player player) {
        frozenPlayers.remove(player.getUniqueId());
        dataConfig.set("players." + player.getUniqueId() + ".frozen", false);
        saveData();
        player.sendMessage(messagesManager.getMessageWithPrefix("freeze-removed-player"));
    }

    /**
     * Returns false only when an admin tries to warn themselves; every other path returns true.
     * Example with a limit of 3 and 7 ban days: the third warning brings the count to 3, which
     * triggers a ban of 7 days. banPlayer then resets the count to 0, and the messages above have
     * already shown 3 of 3.
     */
    public boolean warnPlayer(Player admin, Player target, String reason) {
        if (admin.getUniqueId().equals(target.getUniqueId())) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("warn-self"));
            return false;
        }
        UUID targetUUID = target.getUniqueId();
        // The record must exist before the count is read and written, so a player with no stored
        // record still gets a name entry.
        createPlayerIfNotExists(targetUUID, target.getName());
        int warns = getWarns(targetUUID) + 1;
        setWarns(targetUUID, warns);
        admin.sendMessage(messagesManager.getMessageWithPrefix("warning-given",
                Map.of("player", target.getName(), "warns", String.valueOf(warns), "max", String.valueOf(configManager.getWarnsForBan()))));
        target.sendMessage(messagesManager.getMessageWithPrefix("warning-received",
                Map.of("warns", String.valueOf(warns), "max", String.valueOf(configManager.getWarnsForBan()))));
        target.sendMessage(messagesManager.getMessageWithPrefix("warning-reason", Map.of("reason", reason)));
        punishmentManager.addPunishment(targetUUID, target.getName(), "Warn", admin.getName(), reason, "1 warning");
        statsManager.recordAction(targetUUID, "Warned by " + admin.getName());
        adminStatsManager.recordWarn(admin.getUniqueId(), admin.getName());
        if (warns >= configManager.getWarnsForBan()) {
            // The 24L literal makes the whole product a long, so a large day count cannot overflow
            // int. For example, 7 days gives 604,800,000 ms.
            long banDuration = configManager.getWarnsBanDays() * 24L * 60 * 60 * 1000;
            // The ban is given under the admin's name with a fixed reason. banPlayer also writes
            // its own punishment log entry, separate from the warn entry above.
            banPlayer(targetUUID, System.currentTimeMillis() + banDuration, admin.getName(), "Exceeded warning limit");
            Bukkit.broadcastMessage(messagesManager.getMessageWithPrefix("warning-auto-ban",
                    Map.of("player", target.getName(), "days", String.valueOf(configManager.getWarnsBanDays()), "warns", String.valueOf(configManager.getWarnsForBan()))));
        }
        return true;
    }

    /**
     * A mute replaces any existing end time without checking it, so muting an already muted player
     * resets the duration.
     */
    public boolean mutePlayer(Player admin, Player target, int minutes, String reason) {
        if (admin.getUniqueId().equals(target.getUniqueId())) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("mute-self"));
            return false;
        }
        UUID targetUUID = target.getUniqueId();
        createPlayerIfNotExists(targetUUID, target.getName());
        // Zero or negative minutes stores -1, a permanent mute. Otherwise 60L keeps the arithmetic
        // in long; for example 15 minutes gives now plus 900,000 ms.
        long muteEnd = minutes > 0 ? System.currentTimeMillis() + minutes * 60L * 1000 : -1L;
        setMuteEnd(targetUUID, muteEnd);
        String timeString = minutes > 0 ? TimeUtil.formatMinutes(minutes) : "Permanent";
        admin.sendMessage(messagesManager.getMessageWithPrefix("mute-given",
                Map.of("player", target.getName(), "time", timeString)));
        target.sendMessage(messagesManager.getMessageWithPrefix("mute-received", Map.of("time", timeString)));
        target.sendMessage(messagesManager.getMessageWithPrefix("mute-reason", Map.of("reason", reason)));
        Bukkit.broadcastMessage(messagesManager.getMessageWithPrefix("mute-broadcast",
                Map.of("player", target.getName(), "admin", admin.getName(), "reason", reason, "time", timeString)));
        punishmentManager.addPunishment(targetUUID, target.getName(), "Mute", admin.getName(), reason, timeString);
        statsManager.recordAction(targetUUID, "Muted by " + admin.getName());
        adminStatsManager.recordMute(admin.getUniqueId(), admin.getName());
        return true;
    }

    /**
     * isBanned also clears an expired ban, so a player whose old ban has run out can be banned
     * again. banPlayer already writes the punishment entry and the stats action and kicks the
     * target, so this method adds only the admin's counter and the messages.
     */
    public boolean banPlayerAction(Player admin, Player target, int days, String reason) {
        if (admin.getUniqueId().equals(target.getUniqueId())) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("ban-self"));
            return false;
        }
        UUID targetUUID = target.getUniqueId();
        createPlayerIfNotExists(targetUUID, target.getName());
        if (isBanned(targetUUID)) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("ban-already", Map.of("player", target.getName())));
            return false;
        }
        // Days of zero or less give a permanent ban (-1). Otherwise the long literals keep the
        // product in range; for example 30 days gives now plus 2,592,000,000 ms.
        long banEnd = days > 0 ? System.currentTimeMillis() + days * 24L * 60L * 60L * 1000L : -1L;
        banPlayer(targetUUID, banEnd, admin.getName(), reason);
        String timeString = days > 0 ? days + (days == 1 ? " day" : " days") : "Permanent";
        admin.sendMessage(messagesManager.getMessageWithPrefix("ban-given",
                Map.of("player", target.getName(), "time", timeString)));
        Bukkit.broadcastMessage(messagesManager.getMessageWithPrefix("ban-broadcast",
                Map.of("player", target.getName(), "admin", admin.getName(), "reason", reason, "time", timeString)));
        adminStatsManager.recordBan(admin.getUniqueId(), admin.getName());
        return true;
    }

    /**
     * Which way the toggle goes depends only on the map. The fz and unfz commands check the
     * current state first, so each reaches the branch it expects. Only a freeze counts towards the
     * admin's statistics.
     */
    public void freezeToggleAction(Player admin, Player target) {
        if (admin.getUniqueId().equals(target.getUniqueId())) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("freeze-self"));
            return;
        }
        UUID targetUUID = target.getUniqueId();
        if (frozenPlayers.containsKey(targetUUID)) {
            unfreezePlayer(target);
            admin.sendMessage(messagesManager.getMessageWithPrefix("freeze-removed",
                    Map.of("player", target.getName())));
            Bukkit.broadcastMessage(messagesManager.getMessageWithPrefix("unfreeze-broadcast",
                    Map.of("player", target.getName(), "admin", admin.getName())));
        } else {
            freezePlayer(target);
            admin.sendMessage(messagesManager.getMessageWithPrefix("freeze-given",
                    Map.of("player", target.getName())));
            Bukkit.broadcastMessage(messagesManager.getMessageWithPrefix("freeze-broadcast",
                    Map.of("player", target.getName(), "admin", admin.getName())));
            adminStatsManager.recordFreeze(admin.getUniqueId(), admin.getName());
        }
    }

    /**
     * The checks run in order: jail enabled and located, then the time limit, then an existing
     * jail. For example, with a 60-minute limit a request for 90 minutes is refused before the
     * target is looked at.
     */
    public void jailAction(Player admin, Player target, int minutes, String reason) {
        if (!configManager.isJailEnabled() || !jailManager.hasJailLocation()) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("jail-not-set"));
            return;
        }
        int maxTime = configManager.getJailMaxTimeMinutes();
        if (minutes > maxTime) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("jail-max-time",
                    Map.of("max", String.valueOf(maxTime))));
            return;
        }
        if (jailManager.isJailed(target.getUniqueId())) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("jail-already",
                    Map.of("player", target.getName())));
            return;
        }
        // The record is ensured before jailing, so the target has a stored name for later offline
        // lookups such as /runjail.
        createPlayerIfNotExists(target.getUniqueId(), target.getName());
        jailManager.jailPlayer(target, minutes, reason, admin.getName());
        admin.sendMessage(messagesManager.getMessageWithPrefix("jail-sent-admin",
                Map.of("player", target.getName(), "time", String.valueOf(minutes), "reason", reason)));
        target.sendMessage(messagesManager.getMessageWithPrefix("jail-sent-player",
                Map.of("reason", reason, "time", String.valueOf(minutes))));
        punishmentManager.addPunishment(target.getUniqueId(), target.getName(), "Jail", admin.getName(), reason, minutes + " minutes");
        statsManager.recordAction(target.getUniqueId(), "Jailed by " + admin.getName());
        adminStatsManager.recordJail(admin.getUniqueId(), admin.getName());
    }

    /**
     * Turning vanish off shows the admin to every online player. Turning it on hides them only
     * from players without admintools.vanish.see. Players who join later are handled in
     * onPlayerJoin.
     */
    public void toggleVanish(Player admin) {
        UUID uuid = admin.getUniqueId();
        if (vanished.contains(uuid)) {
            vanished.remove(uuid);
            for (Player p : Bukkit.getOnlinePlayers()) p.showPlayer(this, admin);
            admin.sendMessage(messagesManager.getMessageWithPrefix("vanish-disabled"));
        } else {
            vanished.add(uuid);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(admin) && !p.hasPermission("admintools.vanish.see")) {
                    p.hidePlayer(this, admin);
                }
            }
            admin.sendMessage(messagesManager.getMessageWithPrefix("vanish-enabled"));
        }
    }

    /**
     * Each guard sends its own message and stops: the check zone must be enabled and set, the
     * target must not already be checked, and the admin must not already be running a check.
     */
    public void startCheckAction(Player admin, Player target) {
        if (!configManager.isCheckEnabled() || !checkManager.hasCheckZone()) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("check-zone-not-set"));
            return;
        }
        if (checkManager.isBeingChecked(target.getUniqueId())) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("check-already-checking",
                    Map.of("player", target.getName())));
            return;
        }
        if (checkManager.isAdminChecking(admin.getUniqueId())) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("check-admin-already-active"));
            return;
        }

        // The target's current location is cloned, so the session owns its own copy as the return
        // point, unaffected by later changes to any other Location object.
        checkManager.startCheck(target.getUniqueId(), target.getName(),
                admin.getUniqueId(), admin.getName(), target.getLocation().clone());

        // Once the session exists, onPlayerMove pins the target, so the teleport is what places
        // them in the zone.
        target.teleport(checkManager.getCheckZone());

        target.sendMessage(messagesManager.getMessageWithPrefix("check-player-notify",
                Map.of("admin", admin.getName())));
        admin.sendMessage(messagesManager.getMessageWithPrefix("check-admin-notify",
                Map.of("player", target.getName())));

        statsManager.recordAction(target.getUniqueId(), "Called for a check by " + admin.getName());
    }

    public void finishCheck(Player admin, UUID targetUUID, boolean completed) {
        // Called with completed true or false, and only the message keys and the stats text differ
        // between the two cases.
        CheckManager.CheckSession session = checkManager.getSession(targetUUID);
        if (session == null) {
            admin.sendMessage(messagesManager.getMessageWithPrefix("check-not-found",
                    Map.of("player", targetUUID.toString())));
            return;
        }

        // The name and return location are copied out of the session before endCheck is called,
        // and only these copies are used afterwards.
        String targetName = session.getTargetName();
        Location returnLocation = session.getReturnLocation();

        checkManager.endCheck(targetUUID);

        Player targetPlayer = Bukkit.getPlayer(targetUUID);
        // A target who is offline is not moved and gets no message; only the admin is told, and
        // the return location is not kept anywhere else.
        if (targetPlayer != null && targetPlayer.isOnline()) {
            if (returnLocation != null) {
                targetPlayer.teleport(returnLocation);
            }
            targetPlayer.sendMessage(messagesManager.getMessageWithPrefix(
                    completed ? "check-ended-player" : "check-cancelled-player"));
        }

        admin.sendMessage(messagesManager.getMessageWithPrefix(
                completed ? "check-ended-admin" : "check-cancelled-admin",
                Map.of("player", targetName)));

        statsManager.recordAction(targetUUID, (completed ? "Check completed" : "Check cancelled") + " by " + admin.getName());
    }

    /**
     * Builds one chat message from a template with many placeholders. A player with no stats entry
     * gets a not-found message that uses the name as typed.
     */
    public void sendPlayerStats(CommandSender viewer, UUID uuid, String fallbackName) {
        if (!statsManager.hasEntry(uuid)) {
            viewer.sendMessage(messagesManager.getMessageWithPrefix("stats-not-found",
                    Map.of("player", fallbackName)));
            return;
        }
        String name = statsManager.getName(uuid);
        int kills = statsManager.getKills(uuid);
        int deaths = statsManager.getDeaths(uuid);
        // Example: 10 kills and 4 deaths give 2.50. With 0 deaths the kill count is shown as is,
        // for example 10, which avoids dividing by zero.
        String kd = deaths == 0 ? String.valueOf(kills) : String.format("%.2f", (double) kills / deaths);
        Player online = Bukkit.getPlayer(uuid);
        // The level can be read only from an online player, so an offline one shows a fixed text.
        String level = online != null ? String.valueOf(online.getLevel()) : "N/A (offline)";
        int mutes = countPunishmentsOfType(uuid, "Mute");
        int bans = countPunishmentsOfType(uuid, "Ban");
        int freezes = countPunishmentsOfType(uuid, "Freeze");
        List<Map<String, String>> punishments = punishmentManager.getPunishments(uuid);
        String lastPunishment = "None";
        if (!punishments.isEmpty()) {
            // The last entry of the list is taken as the most recent punishment, and it is shown
            // as its type followed by its date in brackets.
            Map<String, String> last = punishments.get(punishments.size() - 1);
            lastPunishment = last.get("type") + " (" + last.get("date") + ")";
        }
        List<String> recent = statsManager.getRecentActions(uuid);
        StringBuilder recentBuilder = new StringBuilder();
        if (recent.isEmpty()) {
            recentBuilder.append("&7 > No recent activity recorded");
        } else {
            // Every action gets the same prefix, and newlines go only between entries, so the text
            // does not end in a blank line.
            for (int i = 0; i < recent.size(); i++) {
                recentBuilder.append("&7 > ").append(recent.get(i));
                if (i < recent.size() - 1) recentBuilder.append("\n");
            }
        }
        // A HashMap is used because this template needs far more than the ten key-value pairs that
        // Map.of accepts.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("nickname", name);
        placeholders.put("uuid", uuid.toString());
        placeholders.put("ip", statsManager.getIp(uuid));
        placeholders.put("first_join", statsManager.getFirstJoin(uuid));
        placeholders.put("last_join", statsManager.getLastJoin(uuid));
        // The second argument is 0 here and 6 and 29 in sendAdminStats, for the today, 7-day and
        // 30-day figures.
        placeholders.put("online_today", TimeUtil.formatDuration(activityTracker.getOnlineSeconds(uuid, 0)));
        placeholders.put("total_online", TimeUtil.formatDuration(activityTracker.getTotalOnlineSeconds(uuid)));
        placeholders.put("favorite_world", statsManager.getFavoriteWorld(uuid));
        placeholders.put("kills", String.valueOf(kills));
        placeholders.put("deaths", String.valueOf(deaths));
        placeholders.put("kd", kd);
        placeholders.put("level", level);
        placeholders.put("warns", String.valueOf(getWarns(uuid)));
        placeholders.put("mutes", String.valueOf(mutes));
        placeholders.put("bans", String.valueOf(bans));
        placeholders.put("freezes", String.valueOf(freezes));
        placeholders.put("last_punishment", lastPunishment);
        placeholders.put("blocks_broken", String.valueOf(statsManager.getBlocksBroken(uuid)));
        placeholders.put("blocks_placed", String.valueOf(statsManager.getBlocksPlaced(uuid)));
        placeholders.put("distance", TimeUtil.formatDistance(statsManager.getDistanceWalked(uuid)));
        placeholders.put("crafts", String.valueOf(statsManager.getCrafts(uuid)));
        placeholders.put("chests", String.valueOf(statsManager.getChestsOpened(uuid)));
        placeholders.put("reports_sent", String.valueOf(statsManager.getReportsSent(uuid)));
        placeholders.put("reports_received", String.valueOf(statsManager.getReportsReceived(uuid)));
        placeholders.put("frozen_status", frozenPlayers.containsKey(uuid) ? "Yes" : "No");
        placeholders.put("jailed_status", jailManager.isJailed(uuid)
                ? "Yes (" + jailManager.getRemainingMinutes(uuid) + " min left)" : "No");
        placeholders.put("banned_status", isBanned(uuid) ? "Yes" : "No");
        placeholders.put("recent_actions", recentBuilder.toString());
        viewer.sendMessage(messagesManager.getMessage("player-stats-template", placeholders));
    }

    /**
     * Type names are compared without regard to case. An entry with no type gives equalsIgnoreCase
     * a null and is not counted.
     */
    public int countPunishmentsOfType(UUID uuid, String type) {
        int count = 0;
        for (Map<String, String> p : punishmentManager.getPunishments(uuid)) {
            if (type.equalsIgnoreCase(p.get("type"))) count++;
        }
        return count;
    }

    /**
     * The shown name comes from the stats entry when one exists, and otherwise from the name typed
     * by the viewer.
     */
    public void sendAdminStats(CommandSender viewer, UUID uuid, String fallbackName) {
        if (!adminStatsManager.hasEntry(uuid)) {
            viewer.sendMessage(messagesManager.getMessageWithPrefix("admin-stats-not-found",
                    Map.of("admin", fallbackName)));
            return;
        }
        String name = statsManager.hasEntry(uuid) ? statsManager.getName(uuid) : fallbackName;
        String appointed = adminStatsManager.getAppointedDate(uuid);
        int warnsGiven = adminStatsManager.getWarnsGiven(uuid);
        int mutesGiven = adminStatsManager.getMutesGiven(uuid);
        int bansGiven = adminStatsManager.getBansGiven(uuid);
        int freezesGiven = adminStatsManager.getFreezesGiven(uuid);
        int jailsGiven = adminStatsManager.getJailsGiven(uuid);
        int totalPunishments = adminStatsManager.getTotalPunishments(uuid);
        int reportsClosed = adminStatsManager.getReportsClosed(uuid);
        int reportsDenied = adminStatsManager.getReportsDenied(uuid);
        int reportsTotal = reportsClosed + reportsDenied;
        // Starts at 1 so the rates below never divide by zero. A missing or badly formatted
        // appointed date throws inside the try, and the value stays at 1.
        long daysSinceAppointed = 1;
        try {
            Date appointedDate = dateOnlyFormat.parse(appointed);
            long diff = System.currentTimeMillis() - appointedDate.getTime();
            // Whole days are counted by integer division. Example: appointed 10.5 days ago gives
            // 10, and 25 punishments then show 2.5 per day. Within the first day the result is 0,
            // which Math.max raises to 1.
            daysSinceAppointed = Math.max(1, diff / (1000L * 60 * 60 * 24));
        } catch (Exception ignored) { }
        String punishmentsPerDay = String.format("%.1f", (double) totalPunishments / daysSinceAppointed);
        String reportsPerDay = String.format("%.1f", (double) reportsTotal / daysSinceAppointed);
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("nickname", name);
        placeholders.put("appointed", appointed);
        placeholders.put("online_today", TimeUtil.formatDuration(activityTracker.getOnlineSeconds(uuid, 0)));
        placeholders.put("online_7days", TimeUtil.formatDuration(activityTracker.getOnlineSeconds(uuid, 6)));
        placeholders.put("online_30days", TimeUtil.formatDuration(activityTracker.getOnlineSeconds(uuid, 29)));
        placeholders.put("total_online", TimeUtil.formatDuration(activityTracker.getTotalOnlineSeconds(uuid)));
        placeholders.put("warns_given", String.valueOf(warnsGiven));
        placeholders.put("mutes_given", String.valueOf(mutesGiven));
        placeholders.put("bans_given", String.valueOf(bansGiven));
        placeholders.put("freezes_given", String.valueOf(freezesGiven));
        placeholders.put("jails_given", String.valueOf(jailsGiven));
        placeholders.put("total_punishments", String.valueOf(totalPunishments));
        placeholders.put("reports_closed", String.valueOf(reportsClosed));
        placeholders.put("reports_denied", String.valueOf(reportsDenied));
        placeholders.put("reports_total", String.valueOf(reportsTotal));
        placeholders.put("punishments_per_day", punishmentsPerDay);
        placeholders.put("reports_per_day", reportsPerDay);
        // Total moderations is the sum of punishments given plus reports closed and denied.
        placeholders.put("total_moderations", String.valueOf(totalPunishments + reportsTotal));
        viewer.sendMessage(messagesManager.getMessage("admin-stats-template", placeholders));
    }

    /**
     * Sets all four armor slots, replacing whatever was worn. An unknown type returns before any
     * slot is touched. Matching ignores case, so IRON and iron give the same set.
     */
    public void giveArmorToPlayer(Player player, String type) {
        Material helmet, chestplate, leggings, boots;
        switch (type.toLowerCase()) {
            case "leather": helmet = Material.LEATHER_HELMET; chestplate = Material.LEATHER_CHESTPLATE; leggings = Material.LEATHER_LEGGINGS; boots = Material.LEATHER_BOOTS; break;
            case "chainmail": helmet = Material.CHAINMAIL_HELMET; chestplate = Material.CHAINMAIL_CHESTPLATE; leggings = Material.CHAINMAIL_LEGGINGS; boots = Material.CHAINMAIL_BOOTS; break;
            case "gold": helmet = Material.GOLDEN_HELMET; chestplate = Material.GOLDEN_CHESTPLATE; leggings = Material.GOLDEN_LEGGINGS; boots = Material.GOLDEN_BOOTS; break;
            case "iron": helmet = Material.IRON_HELMET; chestplate = Material.IRON_CHESTPLATE; leggings = Material.IRON_LEGGINGS; boots = Material.IRON_BOOTS; break;
            case "diamond": helmet = Material.DIAMOND_HELMET; chestplate = Material.DIAMOND_CHESTPLATE; leggings = Material.DIAMOND_LEGGINGS; boots = Material.DIAMOND_BOOTS; break;
            case "netherite": helmet = Material.NETHERITE_HELMET; chestplate = Material.NETHERITE_CHESTPLATE; leggings = Material.NETHERITE_LEGGINGS; boots = Material.NETHERITE_BOOTS; break;
            default: return;
        }
        player.getInventory().setHelmet(new ItemStack(helmet));
        player.getInventory().setChestplate(new ItemStack(chestplate));
        player.getInventory().setLeggings(new ItemStack(leggings));
        player.getInventory().setBoots(new ItemStack(boots));
    }

    /**
     * Adds one sword of the named material to the inventory. Types are matched without regard to
     * case, and an unknown type gives nothing.
     */
    public void giveSwordToPlayer(Player player, String type) {
        Material swordMaterial;
        switch (type.toLowerCase()) {
            case "wooden": swordMaterial = Material.WOODEN_SWORD; break;
            case "gold": swordMaterial = Material.GOLDEN_SWORD; break;
            case "iron": swordMaterial = Material.IRON_SWORD; break;
            case "diamond": swordMaterial = Material.DIAMOND_SWORD; break;
            case "netherite": swordMaterial = Material.NETHERITE_SWORD; break;
            default: return;
        }
        player.getInventory().addItem(new ItemStack(swordMaterial));
    }

    /**
     * Sends the no-permission message itself, so a caller only has to return when this gives
     * false.
     */
    private boolean hasPermission(Player player, String permission) {
        if (!player.hasPermission(permission)) {
            player.sendMessage(messagesManager.getMessageWithPrefix("no-permission"));
            return false;
        }
        return true;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The data record, stats entry and activity session are created before the ban check, so
        // even a banned player's join updates the stored name, IP and online time.
        createPlayerIfNotExists(uuid, player.getName());
        // getAddress can be null, and then the stats entry gets the text Unknown.
        String ip = player.getAddress() != null ? player.getAddress().getAddress().getHostAddress() : "Unknown";
        statsManager.ensurePlayer(uuid, player.getName(), ip);
        activityTracker.onJoin(uuid);

        // The ban fields are read again for the kick message. The return skips the event restore,
        // freeze, vanish and check steps for a banned player.
        if (isBanned(uuid)) {
            long banEnd = dataConfig.getLong("players." + uuid + ".ban_end", 0L);
            String reason = dataConfig.getString("players." + uuid + ".ban_reason", "No reason specified");
            String author = dataConfig.getString("players." + uuid + ".ban_author", "Unknown");
            player.kickPlayer(buildBanMessage(uuid, author, reason, banEnd));
            return;
        }
        String path = "players." + uuid;
        // Inventory, armor and location are written by onPlayerQuit when a player leaves during an
        // event. They are restored and cleared only when both read back as ItemStack arrays, or
        // as lists of items once the file was reloaded after a restart. The stored location is
        // teleported to whenever one is present, even if the arrays were not restored, and in
        // that case it stays on disk.
        if (dataConfig.contains(path + ".saved_inventory")) {
            Object invObj = dataConfig.get(path + ".saved_inventory");
            Object armorObj = dataConfig.get(path + ".saved_armor");
            Object locObj = dataConfig.get(path + ".saved_location");
            // After a restart the YAML loader returns item lists, not arrays, so lists are turned
            // into ItemStack arrays before the type checks.
            if (invObj instanceof List<?> list) invObj = list.toArray(new ItemStack[0]);
            if (armorObj instanceof List<?> list) armorObj = list.toArray(new ItemStack[0]);
            if (invObj instanceof ItemStack[] savedInventory && armorObj instanceof ItemStack[] savedArmor) {
                player.getInventory().setContents(savedInventory);
                player.getInventory().setArmorContents(savedArmor);
                dataConfig.set(path + ".saved_inventory", null);
                dataConfig.set(path + ".saved_armor", null);
                dataConfig.set(path + ".saved_location", null);
                saveData();
            }
            if (locObj instanceof Location loc) player.teleport(loc);
        }
        // The freeze is restored from the stored flag, so a player frozen on disk is pinned again
        // as soon as they join.
        boolean frozen = dataConfig.getBoolean("players." + uuid + ".frozen", false);
        if (frozen) frozenPlayers.put(uuid, true);

        // Hides every vanished admin who is online from the newcomer, unless the newcomer holds
        // the see permission. The newcomer's own UUID is skipped.
        for (UUID vanishedUUID : vanished) {
            if (vanishedUUID.equals(uuid)) continue;
            Player vanishedPlayer = Bukkit.getPlayer(vanishedUUID);
            if (vanishedPlayer != null && !player.hasPermission("admintools.vanish.see")) {
                player.hidePlayer(this, vanishedPlayer);
            }
        }
        // A vanished admin who rejoins stays in the set, so they are hidden again from players
        // without the see permission.
        if (vanished.contains(uuid)) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player) && !p.hasPermission("admintools.vanish.see")) {
                    p.hidePlayer(this, player);
                }
            }
        }

        // A player who left during a check returns to the zone, but only if the zone is still set.
        if (checkManager.isBeingChecked(uuid) && checkManager.hasCheckZone()) {
            player.teleport(checkManager.getCheckZone());
            player.sendMessage(messagesManager.getMessageWithPrefix("check-rejoin-notice"));
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The online session is closed first, whatever else the player was doing.
        activityTracker.onQuit(uuid);
        // An event participant's saved inventory, armor and location are written to disk, to be
        // restored by onPlayerJoin, and the player is taken out of the event.
        if (eventManager != null && eventManager.isEventActive() && eventManager.isParticipant(uuid)) {
            EventPlayerData data = eventManager.getPlayerData(uuid);
            if (data != null) {
                String path = "players." + uuid;
                dataConfig.set(path + ".saved_inventory", data.getSavedInventory());
                dataConfig.set(path + ".saved_armor", data.getSavedArmor());
                dataConfig.set(path + ".saved_location", data.getSavedLocation());
                saveData();
                eventManager.removeParticipant(uuid);
            }
        }
        // Quitting lifts a freeze, both in memory and on disk, so a frozen player who leaves comes
        // back unfrozen.
        if (frozenPlayers.containsKey(uuid)) {
            frozenPlayers.remove(uuid);
            dataConfig.set("players." + uuid + ".frozen", false);
            saveData();
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Applies to frozen players and to players under check. Only x, y and z are compared, so
        // looking around is allowed. Example: moving from x 10.0 to 10.2 teleports the player
        // back, while turning the head at the same position passes.
        if (frozenPlayers.containsKey(uuid) || checkManager.isBeingChecked(uuid)) {
            Location from = event.getFrom();
            Location to = event.getTo();
            // A move event can have a null destination, and such an event is left alone.
            if (to == null) return;
            if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                player.teleport(from);
            }
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // This handler runs on an async chat thread, which is why isMuted avoids writing the file
        // there. A cancelled event is not sent to other players.
        if (isMuted(uuid)) {
            event.setCancelled(true);
            player.sendMessage(messagesManager.getMessageWithPrefix("mute-while-muted"));
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID uuid = player.getUniqueId();
        // Deaths outside an active event, or of players who are not participants, are left to the
        // server's normal rules.
        if (eventManager == null || !eventManager.isEventActive() || !eventManager.isParticipant(uuid)) return;
        EventPlayerData data = eventManager.getPlayerData(uuid);
        if (data == null) return;
        // Drops and experience are cleared because the participant gets their saved inventory
        // back. Without this the items would exist twice. The inventory is kept so the server does
        // not empty the restored one after the event. The player is also removed from the event
        // here.
        event.getDrops().clear();
        event.setDroppedExp(0);
        event.setKeepInventory(true);
        player.getInventory().setContents(data.getSavedInventory());
        player.getInventory().setArmorContents(data.getSavedArmor());
        player.teleport(data.getSavedLocation());
        eventManager.removeParticipant(uuid);
        Bukkit.broadcastMessage(messagesManager.getMessageWithPrefix("event-leave-broadcast",
                Map.of("player", player.getName())));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatch uses the label typed by the player, not the command's registered name. Each
        // alias such as rec or eg therefore has its own branch, and any other alias of a listed
        // command falls through to unknown-command.
        String cmd = label.toLowerCase();

        // rstats, rastats and admintools are handled before the player-only check, so they also
        // work from the console.
        if (cmd.equals("rstats")) {
            if (!sender.hasPermission("admintools.rstats")) {
                sender.sendMessage(messagesManager.getMessageWithPrefix("no-permission"));
                return true;
            }
            if (args.length < 1) {
                sender.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rstats <player>")));
                return true;
            }
            // The name is resolved from online players, then stats, then the data file, so offline
            // players can be looked up.
            UUID uuid = resolveUUID(args[0]);
            if (uuid == null) {
                sender.sendMessage(messagesManager.getMessageWithPrefix("player-not-found",
                        Map.of("player", args[0])));
                return true;
            }
            // A player gets the statistics GUI, while the console gets the same data as a chat
            // message.
            if (sender instanceof Player playerSender) {
                statsGUI.openPlayerStats(playerSender, uuid, args[0]);
            } else {
                sendPlayerStats(sender, uuid, args[0]);
            }
            return true;
        }

        if (cmd.equals("rastats")) {
            if (!sender.hasPermission("admintools.rastats")) {
                sender.sendMessage(messagesManager.getMessageWithPrefix("no-permission"));
                return true;
            }
            if (args.length < 1) {
                sender.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rastats <admin>")));
                return true;
            }
            UUID uuid = resolveUUID(args[0]);
            if (uuid == null) {
                sender.sendMessage(messagesManager.getMessageWithPrefix("player-not-found",
                        Map.of("player", args[0])));
                return true;
            }
            if (sender instanceof Player playerSender) {
                statsGUI.openAdminStats(playerSender, uuid, args[0]);
            } else {
                sendAdminStats(sender, uuid, args[0]);
            }
            return true;
        }

        if (cmd.equals("admintools")) {
            if (!sender.hasPermission("admintools.admin.reload")) {
                sender.sendMessage(messagesManager.getMessageWithPrefix("no-permission"));
                return true;
            }
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                // Without a second argument everything is reloaded. A module name that matches
                // neither branch reloads nothing, and the success message still names it.
                String module = args.length > 1 ? args[1].toLowerCase() : "all";
                if (module.equals("messages") || module.equals("all")) {
                    messagesManager.reloadMessages();
                }
                if (module.equals("config") || module.equals("all")) {
                    configManager.reloadConfig();
                }
                sender.sendMessage(messagesManager.getMessageWithPrefix("reload-success",
                        Map.of("module", module)));
            } else {
                sender.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/admintools reload [messages|config|all]")));
            }
            return true;
        }

        // Every command below needs an in-game player, so the console gets a refusal.
        if (!(sender instanceof Player)) {
            sender.sendMessage(messagesManager.getMessageWithPrefix("console-not-allowed"));
            return true;
        }
        Player admin = (Player) sender;

        if (cmd.equals("reventcreate") || cmd.equals("rec")) {
            if (!hasPermission(admin, "admintools.event.create")) return true;
            if (args.length < 2) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rec <max_players> <event_name>")));
                return true;
            }
            int maxPlayers;
            try {
                maxPlayers = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "max players must be a number")));
                return true;
            }
            // Everything after the first argument forms the event name. Example: /rec 20 Build
            // Battle starts an event for 20 players named Build Battle.
            String eventName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            eventManager.startEvent(admin, maxPlayers, eventName);
            return true;
        }

        if (cmd.equals("eventmanagement") || cmd.equals("eg")) {
            if (!hasPermission(admin, "admintools.event.manage")) return true;
            if (!eventManager.isEventActive()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("no-active-event"));
                return true;
            }
            eventGUI.openMainGUI(admin);
            return true;
        }

        if (cmd.equals("buff")) {
            if (!hasPermission(admin, "admintools.buff")) return true;
            if (!eventManager.isEventActive()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("no-active-event"));
                return true;
            }
            buffGUI.openMainGUI(admin);
            return true;
        }

        if (cmd.equals("rpunish")) {
            if (!hasPermission(admin, "admintools.rpunish")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rpunish <player>")));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            punishmentGUI.openGUI(admin, target);
            return true;
        }

        if (cmd.equals("rc")) {
            if (!hasPermission(admin, "admintools.adminchat")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rc <message> or /rc toggle")));
                return true;
            }
            // Only the first word is checked, so /rc toggle now toggles admin chat and ignores the
            // rest. Any other input sends the whole argument list as one message.
            if (args[0].equalsIgnoreCase("toggle")) {
                adminChatManager.toggleAdminChat(admin);
                return true;
            }
            adminChatManager.sendAdminMessage(admin, String.join(" ", args));
            return true;
        }

        if (cmd.equals("revent")) {
            if (!hasPermission(admin, "admintools.event.join")) return true;
            eventManager.joinEvent(admin);
            return true;
        }

        if (cmd.equals("rcevent")) {
            if (!hasPermission(admin, "admintools.event.leave")) return true;
            eventManager.leaveEvent(admin);
            return true;
        }

        if (cmd.equals("eventregstop")) {
            if (!hasPermission(admin, "admintools.event.manage")) return true;
            if (!eventManager.isEventActive()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("no-active-event"));
                return true;
            }
            eventManager.stopRegistration();
            return true;
        }

        if (cmd.equals("fzevent")) {
            if (!hasPermission(admin, "admintools.event.manage")) return true;
            if (!eventManager.isEventActive()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("no-active-event"));
                return true;
            }
            eventManager.freezeAll();
            return true;
        }

        if (cmd.equals("unfzevent")) {
            if (!hasPermission(admin, "admintools.event.manage")) return true;
            if (!eventManager.isEventActive()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("no-active-event"));
                return true;
            }
            eventManager.unfreezeAll();
            return true;
        }

        if (cmd.equals("givearmor")) {
            if (!hasPermission(admin, "admintools.event.manage")) return true;
            if (!eventManager.isEventActive()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("no-active-event"));
                return true;
            }
            if (args.length < 2) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/givearmor <all/player> <type>")));
                return true;
            }
            String target = args[0];
            // The type is lowercased before it is checked against the valid list, so DIAMOND and
            // diamond are both accepted.
            String armorType = args[1].toLowerCase();
            if (!eventManager.getValidArmorTypes().contains(armorType)) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("armor-invalid",
                        Map.of("types", String.join(", ", eventManager.getValidArmorTypes()))));
                return true;
            }
            // The word all, in any case, gives armor to everyone and sends the admin no
            // confirmation here. A named player must be online.
            if (target.equalsIgnoreCase("all")) {
                eventManager.giveArmorToAll(armorType);
            } else {
                Player targetPlayer = Bukkit.getPlayer(target);
                if (targetPlayer == null) {
                    admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                            Map.of("player", target)));
                    return true;
                }
                eventManager.giveArmorToPlayer(targetPlayer, armorType);
                admin.sendMessage(messagesManager.getMessageWithPrefix("armor-given-player",
                        Map.of("type", armorType, "player", targetPlayer.getName())));
            }
            return true;
        }

        if (cmd.equals("givesword")) {
            if (!hasPermission(admin, "admintools.event.manage")) return true;
            if (!eventManager.isEventActive()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("no-active-event"));
                return true;
            }
            if (args.length < 2) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/givesword <all/player> <type>")));
                return true;
            }
            String target = args[0];
            String swordType = args[1].toLowerCase();
            if (!eventManager.getValidSwordTypes().contains(swordType)) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("sword-invalid",
                        Map.of("types", String.join(", ", eventManager.getValidSwordTypes()))));
                return true;
            }
            if (target.equalsIgnoreCase("all")) {
                eventManager.giveSwordToAll(swordType);
            } else {
                Player targetPlayer = Bukkit.getPlayer(target);
                if (targetPlayer == null) {
                    admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                            Map.of("player", target)));
                    return true;
                }
                eventManager.giveSwordToPlayer(targetPlayer, swordType);
                admin.sendMessage(messagesManager.getMessageWithPrefix("sword-given-player",
                        Map.of("type", swordType, "player", targetPlayer.getName())));
            }
            return true;
        }

        if (cmd.equals("rfevent")) {
            if (!hasPermission(admin, "admintools.event.manage")) return true;
            if (!eventManager.isEventActive()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("no-active-event"));
                return true;
            }
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rfevent <winner> [reward_command] [money]")));
                return true;
            }
            String winnerName = args[0];
            // The reward command is a single word and defaults to empty; the money defaults to
            // 0.0. Example: /rfevent Steve ends the event with Steve as winner, no command and no
            // money.
            String rewardCommand = args.length > 1 ? args[1] : "";
            double rewardMoney;
            try {
                rewardMoney = args.length > 2 ? Double.parseDouble(args[2]) : 0.0;
            } catch (NumberFormatException e) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "money must be a number")));
                return true;
            }
            UUID winnerUUID = getOfflineUUID(winnerName);
            // The winner must be found by name in stored or stats records and must be a
            // participant, so a name that is only online is not enough.
            if (winnerUUID != null && eventManager.isParticipant(winnerUUID)) {
                eventManager.endEvent(winnerName, false, rewardCommand, rewardMoney);
            } else {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-found",
                        Map.of("player", winnerName)));
            }
            return true;
        }

        if (cmd.equals("rwarn")) {
            if (!hasPermission(admin, "admintools.warn")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rwarn <player> [reason]")));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            // Every word after the name forms the reason; without any, a fixed default reason is
            // used.
            String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "No reason specified";
            warnPlayer(admin, target, reason);
            return true;
        }

        if (cmd.equals("runwarn")) {
            if (!hasPermission(admin, "admintools.unwarn")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/runwarn <player>")));
                return true;
            }
            // The target may be offline, since it is looked up by stored name. Each call removes
            // exactly one warning, and a count of zero or less is refused.
            UUID targetUUID = getOfflineUUID(args[0]);
            if (targetUUID == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-found",
                        Map.of("player", args[0])));
                return true;
            }
            int warns = getWarns(targetUUID);
            if (warns <= 0) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("warning-no-warnings",
                        Map.of("player", args[0])));
                return true;
            }
            setWarns(targetUUID, warns - 1);
            admin.sendMessage(messagesManager.getMessageWithPrefix("warning-removed",
                    Map.of("player", args[0], "left", String.valueOf(warns - 1))));
            Player target = Bukkit.getPlayer(targetUUID);
            if (target != null)
                target.sendMessage(messagesManager.getMessageWithPrefix("warning-removed-player"));
            return true;
        }

        if (cmd.equals("rmute")) {
            if (!hasPermission(admin, "admintools.mute")) return true;
            if (args.length < 2) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rmute <player> <minutes> [reason]")));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            int minutes;
            try {
                minutes = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "time must be a number")));
                return true;
            }
            String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "No reason specified";
            mutePlayer(admin, target, minutes, reason);
            return true;
        }

        if (cmd.equals("runmute")) {
            if (!hasPermission(admin, "admintools.unmute")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/runmute <player>")));
                return true;
            }
            UUID targetUUID = getOfflineUUID(args[0]);
            if (targetUUID == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-found",
                        Map.of("player", args[0])));
                return true;
            }
            // isMuted also clears an expired mute, so a player whose time has run out is reported
            // as not muted.
            if (!isMuted(targetUUID)) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("mute-not-muted",
                        Map.of("player", args[0])));
                return true;
            }
            setMuteEnd(targetUUID, 0L);
            admin.sendMessage(messagesManager.getMessageWithPrefix("mute-removed",
                    Map.of("player", args[0])));
            Player target = Bukkit.getPlayer(targetUUID);
            if (target != null)
                target.sendMessage(messagesManager.getMessageWithPrefix("mute-removed-player"));
            return true;
        }

        if (cmd.equals("rban")) {
            if (!hasPermission(admin, "admintools.ban")) return true;
            if (args.length < 2) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rban <player> <days> [reason]")));
                return true;
            }
            // Only an online player can be banned by this command; the days argument is parsed
            // after the target is found.
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            int days;
            try {
                days = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "time must be a number")));
                return true;
            }
            String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "No reason specified";
            banPlayerAction(admin, target, days, reason);
            return true;
        }

        if (cmd.equals("runban")) {
            if (!hasPermission(admin, "admintools.unban")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/runban <player>")));
                return true;
            }
            // Unbanning works on offline players through the stored name. isBanned clears an
            // expired ban on the way, so that player is reported as not banned.
            UUID targetUUID = getOfflineUUID(args[0]);
            if (targetUUID == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-found",
                        Map.of("player", args[0])));
                return true;
            }
            if (!isBanned(targetUUID)) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("ban-not-banned",
                        Map.of("player", args[0])));
                return true;
            }
            unbanPlayer(targetUUID);
            admin.sendMessage(messagesManager.getMessageWithPrefix("ban-removed",
                    Map.of("player", args[0])));
            Bukkit.broadcastMessage(messagesManager.getMessageWithPrefix("ban-removed-broadcast",
                    Map.of("player", args[0], "admin", admin.getName())));
            return true;
        }

        if (cmd.equals("fz")) {
            if (!hasPermission(admin, "admintools.freeze")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/fz <player>")));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            // This pre-check makes the toggle always freeze; /unfz does the reverse check, so its
            // toggle always unfreezes.
            if (frozenPlayers.containsKey(target.getUniqueId())) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("freeze-already"));
                return true;
            }
            freezeToggleAction(admin, target);
            return true;
        }

        if (cmd.equals("unfz")) {
            if (!hasPermission(admin, "admintools.unfreeze")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/unfz <player>")));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            if (!frozenPlayers.containsKey(target.getUniqueId())) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("freeze-not-frozen"));
                return true;
            }
            freezeToggleAction(admin, target);
            return true;
        }

        if (cmd.equals("report")) {
            if (!hasPermission(admin, "admintools.report")) return true;
            if (args.length < 2) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("report-usage"));
                return true;
            }
            String targetName = args[0];
            String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            // Reporting yourself is detected by comparing names without regard to case. The target
            // need not be online or known to the plugin.
            if (targetName.equalsIgnoreCase(admin.getName())) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("report-self"));
                return true;
            }
            // The cooldown applies to each pair of reporter and target, and players with the
            // bypass permission skip it.
            if (!admin.hasPermission("admintools.bypass.report.cooldown")
                    && reportManager.isOnCooldown(admin.getName(), targetName, configManager.getReportCooldownSeconds())) {
                long remaining = reportManager.getRemainingCooldownSeconds(admin.getName(), targetName, configManager.getReportCooldownSeconds());
                admin.sendMessage(messagesManager.getMessageWithPrefix("report-cooldown",
                        Map.of("time", String.valueOf(remaining), "target", targetName)));
                return true;
            }
            if (reportManager.getActiveReportCount(admin.getName()) >= configManager.getMaxActiveReports()) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("report-limit-reached",
                        Map.of("max", String.valueOf(configManager.getMaxActiveReports()))));
                return true;
            }
            Report report = reportManager.createReport(admin.getName(), targetName, reason);
            admin.sendMessage(messagesManager.getMessageWithPrefix("report-sent",
                    Map.of("target", targetName, "id", String.valueOf(report.getId()))));
            admin.sendMessage(messagesManager.getMessageWithPrefix("report-sent-followup"));
            statsManager.incrementReportsSent(admin.getUniqueId());
            // The reports-received counter goes up only when the target name can be resolved to a
            // UUID.
            UUID targetUUID = getOfflineUUID(targetName);
            if (targetUUID != null) statsManager.incrementReportsReceived(targetUUID);
            String notify = messagesManager.getMessage("report-notify-admin",
                    Map.of("id", String.valueOf(report.getId()), "reporter", admin.getName(),
                            "target", targetName, "reason", reason));
            // Every online player with the reports permission is told, including the reporter if
            // they hold it.
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.hasPermission("admintools.reports")) online.sendMessage(notify);
            }
            return true;
        }

        if (cmd.equals("reports")) {
            if (!hasPermission(admin, "admintools.reports")) return true;
            // The list opens on NEW reports at page 0.
            reportListGUI.open(admin, "NEW", 0);
            return true;
        }

        if (cmd.equals("rjail")) {
            if (!hasPermission(admin, "admintools.jail")) return true;
            if (args.length < 2) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("jail-usage"));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            int minutes;
            try {
                minutes = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "time must be a number")));
                return true;
            }
            String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "No reason specified";
            jailAction(admin, target, minutes, reason);
            return true;
        }

        if (cmd.equals("runjail")) {
            if (!hasPermission(admin, "admintools.jail")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/runjail <player>")));
                return true;
            }
            UUID targetUUID = getOfflineUUID(args[0]);
            // An unknown name and a player who is not jailed get the same message.
            if (targetUUID == null || !jailManager.isJailed(targetUUID)) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("jail-not-jailed",
                        Map.of("player", args[0])));
                return true;
            }
            jailManager.unjail(targetUUID);
            admin.sendMessage(messagesManager.getMessageWithPrefix("jail-released-admin",
                    Map.of("player", args[0])));
            Player target = Bukkit.getPlayer(targetUUID);
            // A released player who is online is sent to the spawn point of the jail's world, not
            // back to where they were jailed.
            if (target != null) {
                if (jailManager.hasJailLocation() && jailManager.getJailLocation().getWorld() != null) {
                    target.teleport(jailManager.getJailLocation().getWorld().getSpawnLocation());
                }
                target.sendMessage(messagesManager.getMessageWithPrefix("jail-released"));
            }
            return true;
        }

        if (cmd.equals("setjail")) {
            if (!hasPermission(admin, "admintools.jail.set")) return true;
            // The jail is set to the admin's current position, facing included.
            jailManager.setJailLocation(admin.getLocation());
            admin.sendMessage(messagesManager.getMessageWithPrefix("jail-location-set"));
            return true;
        }

        if (cmd.equals("rpanel")) {
            if (!hasPermission(admin, "admintools.rpanel")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("usage",
                        Map.of("usage", "/rpanel <player>")));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            punishmentPanelGUI.open(admin, target);
            return true;
        }

        if (cmd.equals("rv")) {
            if (!hasPermission(admin, "admintools.vanish")) return true;
            toggleVanish(admin);
            return true;
        }

        if (cmd.equals("rcheck")) {
            if (!hasPermission(admin, "admintools.check")) return true;
            if (args.length < 1) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("check-usage"));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                admin.sendMessage(messagesManager.getMessageWithPrefix("player-not-online",
                        Map.of("player", args[0])));
                return true;
            }
            startCheckAction(admin, target);
            return true;
        }

        if (cmd.equals("rmc")) {
            if (!hasPermission(admin, "admintools.check")) return true;
            UUID targetUUID;
            // With a name, that player must be online and under check. Without one, the admin's
            // own active check is used.
            if (args.length >= 1) {
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null || !checkManager.isBeingChecked(target.getUniqueId())) {
                    admin.sendMessage(messagesManager.getMessageWithPrefix("check-not-found",
                            Map.of("player", args[0])));
                    return true;
                }
                targetUUID = target.getUniqueId();
            } else {
                targetUUID = checkManager.getTargetForAdmin(admin.getUniqueId());
                if (targetUUID == null) {
                    admin.sendMessage(messagesManager.getMessageWithPrefix("check-no-active"));
                    return true;
                }
            }
            checkGUI.open(admin, targetUUID);
            return true;
        }

        if (cmd.equals("setcheck")) {
            if (!hasPermission(admin, "admintools.check.set")) return true;
            // The check zone is set to the admin's current location, just like setjail.
            checkManager.setCheckZone(admin.getLocation());
            admin.sendMessage(messagesManager.getMessageWithPrefix("check-zone-set"));
            return true;
        }

        // Reached by a registered label that matches no branch above, such as a plugin.yml alias.
        admin.sendMessage(messagesManager.getMessageWithPrefix("unknown-command"));
        return true;
    }

    /**
     * Tries online players first, then the stats records, then the data file. getOfflineUUID
     * itself falls back to stats again, and null means no source knows the name.
     */
    private UUID resolveUUID(String name) {
        Player online = Bukkit.getPlayer(name);
        if (online != null) return online.getUniqueId();
        UUID fromStats = statsManager.findUUIDByName(name);
        if (fromStats != null) return fromStats;
        return getOfflineUUID(name);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Matches on the command's registered name, so every alias of a command completes the same
        // way.
        String cmd = command.getName().toLowerCase();

        if (cmd.equals("rcheck")) {
            if (args.length == 1) return onlinePlayerNamesStartingWith(args[0]);
            // Only the first argument gets suggestions; deeper positions get an empty list.
            return List.of();
        }

        if (cmd.equals("rmc")) {
            if (args.length == 1) {
                List<String> names = new ArrayList<>();
                // Suggests only checked players who are online, because an offline target has no
                // Player to name.
                for (UUID uuid : checkManager.getActiveTargets()) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) names.add(p.getName());
                }
                return filterStartingWith(names, args[0]);
            }
            return List.of();
        }

        if (cmd.equals("admintools")) {
            if (args.length == 1) return filterStartingWith(List.of("reload"), args[0]);
            if (args.length == 2 && args[0].equalsIgnoreCase("reload"))
                return filterStartingWith(List.of("messages", "config", "all"), args[1]);
            return List.of();
        }

        // Returning null lets Bukkit fall back to its default completion, which lists online
        // player names.
        return null;
    }

    private List<String> onlinePlayerNamesStartingWith(String prefix) {
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
        return filterStartingWith(names, prefix);
    }

    /**
     * Matching ignores case, and options keep their own case in the result. Example: prefix st
     * matches Steve and STONE, and an empty prefix returns every option.
     */
    private List<String> filterStartingWith(List<String> options, String prefix) {
        List<String> result = new ArrayList<>();
        String lower = prefix.toLowerCase();
        for (String option : options) {
            if (option.toLowerCase().startsWith(lower)) result.add(option);
        }
        return result;
    }
}
