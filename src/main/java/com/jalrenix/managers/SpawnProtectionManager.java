package com.jalrenix.managers;

import com.jalrenix.JalreNix;
import com.jalrenix.utils.ColorUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Manages the spawn region and spawn protection.
 *
 * <h3>Protection rules summary</h3>
 * <ol>
 *   <li><b>Region</b> — admin-defined AABB selected with the Region Wand.</li>
 *   <li><b>Combat-tagged players</b> may not enter the spawn zone.</li>
 *   <li><b>jalrenix.bypass.spawn</b> permission skips the check.</li>
 * </ol>
 */
public final class SpawnProtectionManager {

    private final JalreNix plugin;

    /**
     * Selections are kept per player UUID and stay until clearSelection removes them.
     */
    private final Map<UUID, Location> pos1Map = new HashMap<>();
    private final Map<UUID, Location> pos2Map = new HashMap<>();

    private SpawnRegion activeRegion;
    private final NamespacedKey wandKey;

    /** Boundary visualiser task (null once stopped). */
    private BoundaryVisualizerTask visualizerTask;

    public SpawnProtectionManager(JalreNix plugin) {
        this.plugin  = plugin;
        // Wands already handed out are recognised only while this key name stays the same.
        this.wandKey = new NamespacedKey(plugin, "region_wand");
        loadRegion();
        // Always-on: create and run the visualizer task.
        startVisualizer();
    }

    // ── Visualizer lifecycle ───────────────────────────────────────────────

    /** Starts (or restarts) the boundary-visualizer task. */
    private void startVisualizer() {
        // Stopping first ensures a restart never leaves two timer tasks running against the same
        // plugin.
        stopVisualizer();
        visualizerTask = new BoundaryVisualizerTask(plugin);
        // Run every 6 ticks (≈ 0.3 s) with a 5-tick initial delay.
        visualizerTask.runTaskTimer(plugin, 5L, 6L);
    }

    /** Resets and cancels the running visualizer task. */
    private void stopVisualizer() {
        // Reset runs before cancel so the task can undo what it has shown while it is still
        // referenced.
        if (visualizerTask != null && !visualizerTask.isCancelled()) {
            visualizerTask.resetAll();
            visualizerTask.cancel();
            visualizerTask = null;
        }
    }

    /** Stops the visualizer. */
    public void shutdown() {
        stopVisualizer();
    }

    /** Exposes the visualizer for external callers. */
    public BoundaryVisualizerTask getVisualizer() {
        return visualizerTask;
    }

    // ── Persistence ────────────────────────────────────────────────────────

    /**
     * Reads {@code spawn-region:} from config and applies it if enabled & configured.
     * When no region is configured (or it is disabled) the active region is cleared.
     */
    public void loadRegion() {
        FileConfiguration cfg = plugin.getConfigManager().getRawConfig();

        boolean enabled    = cfg.getBoolean("spawn-region.enabled",    false);
        boolean configured = cfg.getBoolean("spawn-region.configured", false);

        // Both flags must be true. clearRegion turns both off but leaves the stored coordinates in
        // place, so they are ignored rather than deleted.
        if (!enabled || !configured) {
            activeRegion = null;
            return;
        }

        // Missing keys fall back to these defaults. If every coordinate key were absent, the box
        // would span only y 0 to 256 at x = 0 and z = 0.
        activeRegion = new SpawnRegion(
                cfg.getString("spawn-region.world",  "world"),
                cfg.getDouble("spawn-region.min-x",  0),
                cfg.getDouble("spawn-region.min-y",  0),
                cfg.getDouble("spawn-region.min-z",  0),
                cfg.getDouble("spawn-region.max-x",  0),
                cfg.getDouble("spawn-region.max-y", 256),
                cfg.getDouble("spawn-region.max-z",  0)
        );
    }

    /**
     * Saves the two admin selection corners as the spawn protection region and
     * immediately marks it as enabled. Reloads into memory before returning.
     *
     * @return {@code true} on success.
     */
    public boolean saveRegion(Player admin, Location p1, Location p2) {
        // A corner with no world fails without sending a message. Only the different-world case
        // tells the admin why.
        if (p1.getWorld() == null || p2.getWorld() == null) return false;
        // Worlds are compared by name, and that name is what gets stored as spawn-region.world.
        if (!p1.getWorld().getName().equals(p2.getWorld().getName())) {
            admin.sendMessage(ColorUtils.colorize(
                    plugin.getConfigManager().getMessage("region.different-worlds")));
            return false;
        }

        FileConfiguration cfg = plugin.getConfigManager().getRawConfig();
        cfg.set("spawn-region.enabled",    true);
        cfg.set("spawn-region.configured", true);
        cfg.set("spawn-region.world",      p1.getWorld().getName());
        // Corners are normalised with min/max, so the two clicks may come in any order. For
        // example, p1.x = 10 and p2.x = -4 store min-x = -4 and max-x = 10.
        cfg.set("spawn-region.min-x",      Math.min(p1.getX(), p2.getX()));
        cfg.set("spawn-region.min-y",      Math.min(p1.getY(), p2.getY()));
        cfg.set("spawn-region.min-z",      Math.min(p1.getZ(), p2.getZ()));
        cfg.set("spawn-region.max-x",      Math.max(p1.getX(), p2.getX()));
        cfg.set("spawn-region.max-y",      Math.max(p1.getY(), p2.getY()));
        cfg.set("spawn-region.max-z",      Math.max(p1.getZ(), p2.getZ()));
        plugin.saveConfig();

        // The in-memory region is rebuilt from the values just written to config. This works
        // because both flags were set to true above.
        loadRegion();

        // Reset the visualizer so it picks up the new boundary.
        if (visualizerTask != null) visualizerTask.resetAll();

        return true;
    }

    /** Removes the spawn protection region from config and memory. */
    public void clearRegion() {
        // The in-memory region is dropped before the config write, so checks stop matching at once
        // even if saving fails afterwards.
        activeRegion = null;
        if (visualizerTask != null) visualizerTask.resetAll();
        FileConfiguration cfg = plugin.getConfigManager().getRawConfig();
        cfg.set("spawn-region.enabled",    false);
        cfg.set("spawn-region.configured", false);
        plugin.saveConfig();
    }

    // ── Wand ───────────────────────────────────────────────────────────────

    /** Returns a freshly-crafted Region Wand ItemStack. */
    public ItemStack createWand() {
        ItemStack wand = new ItemStack(Material.BLAZE_ROD);
        ItemMeta  meta = wand.getItemMeta();

        meta.displayName(ColorUtils.colorize("&#FB0000&lRegion Wand &8» &7Click to select"));
        meta.lore(List.of(
                ColorUtils.colorize("&7Left-click  block &8» &cPos1"),
                ColorUtils.colorize("&7Right-click block &8» &aPos2"),
                Component.empty(),
                ColorUtils.colorize("&8&oJalreNix Spawn Region")
        ));
        // The enchant is hidden by HIDE_ENCHANTS below, so only its glint shows.
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        // This persistent-data flag is the only mark isWand looks for. Name, lore and enchant can
        // change without affecting detection.
        meta.getPersistentDataContainer().set(wandKey, PersistentDataType.BOOLEAN, true);

        wand.setItemMeta(meta);
        return wand;
    }

    /** Returns {@code true} when the given item is a JalreNix Region Wand. */
    public boolean isWand(ItemStack item) {
        // Only blaze rods qualify, even when another item carries the same data key.
        if (item == null || item.getType() != Material.BLAZE_ROD) return false;
        if (!item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
                .has(wandKey, PersistentDataType.BOOLEAN);
    }

    // ── Corner selection ───────────────────────────────────────────────────

    public void     setPos1(Player p, Location loc) { pos1Map.put(p.getUniqueId(), loc.clone()); }
    /**
     * Locations are cloned, so later changes to the caller's Location do not move the stored
     * corner.
     */
    public void     setPos2(Player p, Location loc) { pos2Map.put(p.getUniqueId(), loc.clone()); }
    public Location getPos1(Player p)               { return pos1Map.get(p.getUniqueId()); }
    public Location getPos2(Player p)               { return pos2Map.get(p.getUniqueId()); }
    public boolean  hasPos1(Player p)               { return pos1Map.containsKey(p.getUniqueId()); }
    public boolean  hasPos2(Player p)               { return pos2Map.containsKey(p.getUniqueId()); }

    public void clearSelection(Player p) {
        pos1Map.remove(p.getUniqueId());
        pos2Map.remove(p.getUniqueId());
    }

    // ── Region query ───────────────────────────────────────────────────────

    /** Returns {@code true} when an admin-defined region is currently active. */
    public boolean isRegionConfigured() { return activeRegion != null; }

    /** Returns the active {@link SpawnRegion}, or {@code null} when none is set. */
    public SpawnRegion getActiveRegion() { return activeRegion; }

    /**
     * Checks whether {@code location} lies within the active spawn region.
     * Always {@code false} when no region is configured.
     */
    public boolean isInSpawnZone(Location location) {
        return activeRegion != null && activeRegion.contains(location);
    }

    // ── Protection checks ──────────────────────────────────────────────────

    /**
     * Returns {@code true} when {@code player} may physically step into
     * {@code location} without triggering spawn protection.
     * <ul>
     *   <li>Outside the zone → always {@code true}.</li>
     *   <li>Has {@code jalrenix.bypass.spawn} → always {@code true}.</li>
     *   <li>Currently combat-tagged → {@code false} (blocked).</li>
     *   <li>Otherwise → {@code true}.</li>
     * </ul>
     */
    public boolean canEnterSpawn(Player player, Location location) {
        // The zone check comes first, so permission and combat lookups only happen inside the
        // zone.
        if (!isInSpawnZone(location)) return true;
        if (player.hasPermission("jalrenix.bypass.spawn")) return true;
        return !plugin.getCombatManager().isInCombat(player);
    }

    /**
     * Returns {@code true} when {@code location} is outside the spawn zone,
     * i.e. a player there may be combat-tagged.
     */
    public boolean isSafeToTag(Location location) {
        // With no region configured, every location counts as safe to tag.
        return !isInSpawnZone(location);
    }
}
