/*
 * Drives a tree of chest menus through which an admin hands buffs, items and potion effects to
 * every online event participant. Each menu is tagged with a GUIHolder whose type tells the single
 * click handler which screen is showing. On the effect path, the holder also carries the chosen
 * effect name and level into the next screen. Clicks are routed by colour-stripped item names,
 * except buffs, which are matched by their full coloured names. Every apply step first checks that
 * an event is active, then loops over the participant list.
 */
package ru.landaNia.admin.gui;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionEffectTypeCategory;

import ru.landaNia.admin.AdminTools;
import ru.landaNia.admin.EffectManager;
import ru.landaNia.admin.EventManager;
import ru.landaNia.admin.MessagesManager;

/**
 * Buffs & effects hub. Menu flow:
 *
 *   hub  -->  [Buffs | Effects]
 *     Buffs   -> list, single click applies.
 *     Effects -> list --> level picker --> duration picker --> apply.
 *
 * Every buff and effect is applied to all online event participants.
 */
public class BuffGUI implements Listener {

    private final AdminTools plugin;

    private static final String HUB_TITLE     = ChatColor.DARK_GRAY + "Buffs & Effects";
    private static final String BUFFS_TITLE   = ChatColor.DARK_GRAY + "Buffs";
    private static final String EFFECTS_TITLE = ChatColor.DARK_GRAY + "Effects";

    /**
     * These labels double as click keys: handleBuffClick compares the full coloured display name
     * with them. Changing a colour or wording here therefore changes both the item and what
     * matches it.
     */
    private static final String GOD_APPLE     = ChatColor.GREEN + "Enchanted Golden Apple";
    private static final String GOLDEN_APPLE  = ChatColor.GREEN + "Golden Apple";
    private static final String HEAL_FEED     = ChatColor.GREEN + "Heal & Feed";
    private static final String SATURATION_BUFF = ChatColor.GREEN + "Saturation";
    private static final String MILK          = ChatColor.GREEN + "Clear Negative Effects (Milk)";
    private static final String TOTEM         = ChatColor.GREEN + "Totem of Undying";
    private static final String XP_BOTTLES    = ChatColor.GREEN + "10x Experience Bottles";
    private static final String INSTANT_HEAL  = ChatColor.GREEN + "Instant Heal";

    /** Effect catalogue: display label -> {icon Material, PotionEffectType}. Order is the on-screen order. */
    private static final Map<String, Object[]> EFFECTS = new LinkedHashMap<>();
    static {
        EFFECTS.put("Speed",            new Object[]{Material.SUGAR,               PotionEffectType.SPEED});
        EFFECTS.put("Jump Boost",       new Object[]{Material.RABBIT_FOOT,         PotionEffectType.JUMP_BOOST});
        EFFECTS.put("Night Vision",     new Object[]{Material.GOLDEN_CARROT,       PotionEffectType.NIGHT_VISION});
        EFFECTS.put("Invisibility",     new Object[]{Material.GLASS_BOTTLE,        PotionEffectType.INVISIBILITY});
        EFFECTS.put("Fire Resistance",  new Object[]{Material.MAGMA_CREAM,         PotionEffectType.FIRE_RESISTANCE});
        EFFECTS.put("Water Breathing",  new Object[]{Material.PUFFERFISH,          PotionEffectType.WATER_BREATHING});
        EFFECTS.put("Regeneration",     new Object[]{Material.GHAST_TEAR,          PotionEffectType.REGENERATION});
        EFFECTS.put("Strength",         new Object[]{Material.BLAZE_POWDER,        PotionEffectType.STRENGTH});
        EFFECTS.put("Resistance",       new Object[]{Material.SHIELD,              PotionEffectType.RESISTANCE});
        EFFECTS.put("Haste",            new Object[]{Material.IRON_PICKAXE,        PotionEffectType.HASTE});
        EFFECTS.put("Absorption",       new Object[]{Material.GOLDEN_HELMET,       PotionEffectType.ABSORPTION});
        EFFECTS.put("Health Boost",     new Object[]{Material.APPLE,               PotionEffectType.HEALTH_BOOST});
        EFFECTS.put("Slow Falling",     new Object[]{Material.FEATHER,             PotionEffectType.SLOW_FALLING});
        EFFECTS.put("Luck",             new Object[]{Material.EMERALD,             PotionEffectType.LUCK});
    }

    /** Duration presets in seconds. 0 = "until removed" (very long). */
    private static final int[] DURATIONS = {
            60,           // 1 минута
            300,          // 5 минут
            600,          // 10 минут
            1800,         // 30 минут
            0             // до снятия
    };

    public BuffGUI(AdminTools plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    // ------------------------------------------------------------------
    // Hub
    // ------------------------------------------------------------------

    public void openMainGUI(Player admin) {
        // The three hub buttons are told apart in onClick only by their stripped names: Buffs,
        // Effects and Close.
        GUIHolder holder = new GUIHolder(GUIHolder.Type.BUFF_HUB);
        Inventory gui = Bukkit.createInventory(holder, 27, HUB_TITLE);
        holder.setInventory(gui);

        // Buffs on the left, Effects on the right, Close below.
        gui.setItem(11, buildItem(Material.GOLDEN_APPLE,
                ChatColor.GOLD + "Buffs",
                "Instant, one-shot buffs:",
                "apples, saturation, heal & feed..."));
        gui.setItem(15, buildItem(Material.POTION,
                ChatColor.LIGHT_PURPLE + "Effects",
                "Potion effects with a",
                "custom level and duration."));
        gui.setItem(22, buildItem(Material.BARRIER, ChatColor.RED + "Close",
                "Closes this menu."));
        admin.openInventory(gui);
    }

    // ------------------------------------------------------------------
    // Buffs (one-shot buffs)
    // ------------------------------------------------------------------

    public void openBuffsMenu(Player admin) {
        GUIHolder holder = new GUIHolder(GUIHolder.Type.BUFF);
        Inventory gui = Bukkit.createInventory(holder, 27, BUFFS_TITLE);
        holder.setInventory(gui);

        // Buffs sit in slots 10 to 16 and 20, with Back at 22. Any other named item clicked here
        // is passed to handleBuffClick.
        gui.setItem(10, buildItem(Material.ENCHANTED_GOLDEN_APPLE, GOD_APPLE,
                "Gives every participant an", "enchanted golden apple."));
        gui.setItem(11, buildItem(Material.GOLDEN_APPLE, GOLDEN_APPLE,
                "Gives every participant a", "regular golden apple."));
        gui.setItem(12, buildItem(Material.COOKED_BEEF, HEAL_FEED,
                "Fully heals and feeds", "every participant."));
        gui.setItem(13, buildItem(Material.APPLE, SATURATION_BUFF,
                "Fully saturates every", "participant."));
        gui.setItem(14, buildItem(Material.MILK_BUCKET, MILK,
                "Clears every negative", "effect from every participant."));
        gui.setItem(15, buildItem(Material.TOTEM_OF_UNDYING, TOTEM,
                "Gives every participant a", "Totem of Undying."));
        gui.setItem(16, buildItem(Material.EXPERIENCE_BOTTLE, XP_BOTTLES,
                "Gives every participant 10", "bottles of experience."));
        gui.setItem(20, buildItem(Material.SPLASH_POTION, INSTANT_HEAL,
                "Instantly heals every", "participant to full health."));
        gui.setItem(22, buildItem(Material.ARROW, ChatColor.YELLOW + "Back",
                "Return to the Buffs & Effects hub."));
        admin.openInventory(gui);
    }

    // ------------------------------------------------------------------
    // Effects — list, level picker, duration picker
    // ------------------------------------------------------------------

    public void openEffectsMenu(Player admin) {
        GUIHolder holder = new GUIHolder(GUIHolder.Type.EFFECT_LIST);
        Inventory gui = Bukkit.createInventory(holder, 27, EFFECTS_TITLE);
        holder.setInventory(gui);

        // Effects fill slots from 0 in catalogue order, so the 14 entries occupy slots 0 to 13.
        // The break only matters if the catalogue grows past 26 entries; it keeps slot 26 for
        // Back.
        int slot = 0;
        for (Map.Entry<String, Object[]> entry : EFFECTS.entrySet()) {
            if (slot == 26) break; // reserve last slot for Back
            Material icon = (Material) entry.getValue()[0];
            gui.setItem(slot, buildItem(icon,
                    ChatColor.AQUA + entry.getKey(),
                    "Click to choose a level."));
            slot++;
        }
        gui.setItem(26, buildItem(Material.ARROW, ChatColor.YELLOW + "Back",
                "Return to the Buffs & Effects hub."));
        admin.openInventory(gui);
    }

    public void openLevelMenu(Player admin, String effectName) {
        // The effect name rides in the holder's string context, with the int context set to 0.
        // This tells the click handler which effect a chosen level belongs to.
        GUIHolder holder = new GUIHolder(GUIHolder.Type.EFFECT_LEVEL, null, 0, effectName);
        Inventory gui = Bukkit.createInventory(holder, 27,
                ChatColor.DARK_GRAY + "Level - " + effectName);
        holder.setInventory(gui);

        // Labels must keep the form "Level " followed by a Roman numeral, because onClick parses
        // the text after that prefix.
        gui.setItem(11, buildItem(Material.PAPER, ChatColor.GREEN + "Level I",
                "Applies amplifier I."));
        gui.setItem(13, buildItem(Material.PAPER, ChatColor.GREEN + "Level II",
                "Applies amplifier II."));
        gui.setItem(15, buildItem(Material.PAPER, ChatColor.GREEN + "Level III",
                "Applies amplifier III."));
        gui.setItem(22, buildItem(Material.ARROW, ChatColor.YELLOW + "Back",
                "Return to the Effects list."));
        admin.openInventory(gui);
    }

    public void openDurationMenu(Player admin, String effectName, int level) {
        // Both the level and the effect name are stored in the holder, because the duration click
        // is where all three choices are finally applied.
        GUIHolder holder = new GUIHolder(GUIHolder.Type.EFFECT_DURATION, null, level, effectName);
        Inventory gui = Bukkit.createInventory(holder, 27,
                ChatColor.DARK_GRAY + "Duration - " + effectName + " " + toRoman(level));
        holder.setInventory(gui);

        // Labels run parallel to DURATIONS by index; a 0 entry gets a bedrock icon and the others
        // a clock. The duration actually applied is later read from the label text, not from
        // DURATIONS.
        String[] labels = {"1 minute", "5 minutes", "10 minutes", "30 minutes", "Until Removed"};
        for (int i = 0; i < DURATIONS.length; i++) {
            gui.setItem(10 + i, buildItem(
                    DURATIONS[i] == 0 ? Material.BEDROCK : Material.CLOCK,
                    ChatColor.GREEN + labels[i],
                    "Click to apply."));
        }
        gui.setItem(22, buildItem(Material.ARROW, ChatColor.YELLOW + "Back",
                "Return to the level picker."));
        admin.openInventory(gui);
    }

    /**
     * Maps 1 to 3 to Roman numerals for the duration title; any other value is shown as plain
     * digits.
     */
    private String toRoman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(level);
        };
    }

    /**
     * Every lore line gets a gray prefix, but the name is used as given, so callers supply its
     * colour.
     */
    private ItemStack buildItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.stream(lore).map(l -> ChatColor.GRAY + l).toList());
        item.setItemMeta(meta);
        return item;
    }

    // ------------------------------------------------------------------
    // Click routing
    // ------------------------------------------------------------------

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        // A view whose top inventory is not held by a GUIHolder is ignored entirely, and so are
        // GUIHolder types belonging to other menus.
        GUIHolder holder = (top.getHolder() instanceof GUIHolder h) ? h : null;
        if (holder == null) return;

        GUIHolder.Type type = holder.getType();
        boolean ours = type == GUIHolder.Type.BUFF_HUB
                || type == GUIHolder.Type.BUFF
                || type == GUIHolder.Type.EFFECT_LIST
                || type == GUIHolder.Type.EFFECT_LEVEL
                || type == GUIHolder.Type.EFFECT_DURATION;
        if (!ours) return;
        // The event is cancelled for any click while one of these menus is on top, including
        // clicks in the admin's own inventory. Only clicks inside the menu itself go on to be
        // routed.
        event.setCancelled(true);
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(top)) return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        Player admin = (Player) event.getWhoClicked();
        String displayName = clicked.getItemMeta().getDisplayName();
        String plain = ChatColor.stripColor(displayName);

        switch (type) {
            case BUFF_HUB -> {
                if (plain.equals("Buffs"))      openBuffsMenu(admin);
                else if (plain.equals("Effects")) openEffectsMenu(admin);
                else if (plain.equals("Close")) admin.closeInventory();
            }
            case BUFF -> {
                if (plain.equals("Back")) { openMainGUI(admin); return; }
                handleBuffClick(admin, displayName);
            }
            case EFFECT_LIST -> {
                if (plain.equals("Back")) { openMainGUI(admin); return; }
                // The stripped name equals the catalogue key because the item was named AQUA plus
                // that key.
                if (EFFECTS.containsKey(plain)) openLevelMenu(admin, plain);
            }
            case EFFECT_LEVEL -> {
                String effectName = holder.getStringContext();
                if (plain.equals("Back")) { openEffectsMenu(admin); return; }
                if (plain.startsWith("Level ")) {
                    // The text after "Level " (six characters) is the numeral: "Level II" yields
                    // "II", giving 2. Any unrecognised text falls back to 1.
                    int level = switch (plain.substring(6)) {
                        case "I" -> 1;
                        case "II" -> 2;
                        case "III" -> 3;
                        default -> 1;
                    };
                    openDurationMenu(admin, effectName, level);
                }
            }
            case EFFECT_DURATION -> {
                String effectName = holder.getStringContext();
                int level = holder.getIntContext();
                if (plain.equals("Back")) { openLevelMenu(admin, effectName); return; }
                // Any item other than Back, including each duration button, is passed on with its
                // stripped label.
                applyEffectPreset(admin, effectName, level, plain);
            }
        }
    }

    private void handleBuffClick(Player admin, String displayName) {
        EventManager eventManager = plugin.getEventManager();
        MessagesManager messages = plugin.getMessagesManager();

        // Without an active event, the admin gets the configured no-active-event message and the
        // menu closes before anything is applied.
        if (!eventManager.isEventActive()) {
            admin.sendMessage(messages.getMessageWithPrefix("no-active-event"));
            admin.closeInventory();
            return;
        }

        // The match uses the coloured name, so the item must carry the exact constant string. A
        // name that matches no branch returns early and leaves the menu open.
        if (displayName.equals(GOD_APPLE)) {
            giveItemToAll(eventManager, Material.ENCHANTED_GOLDEN_APPLE, 1);
            admin.sendMessage(messages.getMessageWithPrefix("buff-god-apple"));
        } else if (displayName.equals(GOLDEN_APPLE)) {
            giveItemToAll(eventManager, Material.GOLDEN_APPLE, 1);
            admin.sendMessage(messages.getMessageWithPrefix("buff-potion"));
        } else if (displayName.equals(HEAL_FEED)) {
            // Heal & Feed is handed entirely to healAll; no confirmation message is sent to the
            // admin from here.
            eventManager.healAll();
        } else if (displayName.equals(SATURATION_BUFF)) {
            applyToAll(eventManager, EffectManager::applySaturation);
            admin.sendMessage(messages.getMessageWithPrefix("buff-saturation"));
        } else if (displayName.equals(MILK)) {
            // Only effects whose type category is HARMFUL are removed; beneficial and neutral
            // effects stay on the player.
            applyToAll(eventManager, p -> p.getActivePotionEffects().stream()
                    .filter(e -> e.getType().getCategory() == PotionEffectTypeCategory.HARMFUL)
                    .forEach(e -> p.removePotionEffect(e.getType())));
            admin.sendMessage(messages.getMessageWithPrefix("buff-effect"));
        } else if (displayName.equals(TOTEM)) {
            giveItemToAll(eventManager, Material.TOTEM_OF_UNDYING, 1);
            admin.sendMessage(messages.getMessageWithPrefix("buff-potion"));
        } else if (displayName.equals(XP_BOTTLES)) {
            giveItemToAll(eventManager, Material.EXPERIENCE_BOTTLE, 10);
            admin.sendMessage(messages.getMessageWithPrefix("buff-potion"));
        } else if (displayName.equals(INSTANT_HEAL)) {
            applyToAll(eventManager, p -> p.setHealth(p.getMaxHealth()));
            admin.sendMessage(messages.getMessageWithPrefix("buff-effect"));
        } else {
            return;
        }

        // This line is reached only after a matching branch, since the unmatched case has already
        // returned.
        admin.closeInventory();
    }

    private void applyEffectPreset(Player admin, String effectName, int level, String durationLabel) {
        EventManager eventManager = plugin.getEventManager();
        MessagesManager messages = plugin.getMessagesManager();
        if (!eventManager.isEventActive()) {
            admin.sendMessage(messages.getMessageWithPrefix("no-active-event"));
            admin.closeInventory();
            return;
        }

        Object[] data = EFFECTS.get(effectName);
        // An effect name missing from the catalogue closes the menu without applying anything.
        if (data == null) { admin.closeInventory(); return; }
        PotionEffectType effectType = (PotionEffectType) data[1];
        // The stripped duration label selects the seconds. For example, "5 minutes" gives 300,
        // which later becomes 6000 ticks. "Until Removed" and any other unmatched label fall to
        // the default.
        int durationSeconds = switch (durationLabel) {
            case "1 minute"   -> 60;
            case "5 minutes"  -> 300;
            case "10 minutes" -> 600;
            case "30 minutes" -> 1800;
            default           -> 107374182; // until removed — mapped to a near-maximum tick count
        };
        // The default value meets this test, so it becomes the fixed tick count 2147483547 instead
        // of being multiplied by 20. The four presets are multiplied by 20.
        int durationTicks = durationSeconds >= 107374182 ? 2147483547 : durationSeconds * 20;

        applyToAll(eventManager, p -> EffectManager.applyEffect(p, effectType, level - 1, durationTicks));
        admin.sendMessage(messages.getMessageWithPrefix("buff-effect"));
        admin.closeInventory();
    }

    /**
     * Each participant is looked up by UUID, and anyone Bukkit cannot resolve or who is offline is
     * skipped. An empty list, or a list with nobody online, applies nothing.
     */
    private void applyToAll(EventManager eventManager, Consumer<Player> action) {
        for (UUID uuid : eventManager.getParticipants()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) action.accept(player);
        }
    }

    /**
     * Each resolved participant receives a new stack of the given size, for example ten experience
     * bottles in one call.
     */
    private void giveItemToAll(EventManager eventManager, Material material, int amount) {
        applyToAll(eventManager, p -> p.getInventory().addItem(new ItemStack(material, amount)));
    }
}
