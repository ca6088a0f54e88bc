// Stand-in for the Paper server (stubs/), not the real Paper: it loads plug-ins, runs their
// events, commands and tasks, and does the host's part of what players do. The console and the
// tests both drive it through the methods below.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.TickScheduler;
import org.bukkit.util.Vector;

public class Server {
    /** Damage of one hit, melee or arrow. */
    public static final double HIT_DAMAGE = 4;

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final TickScheduler scheduler = new TickScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissions = new HashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> known = new HashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<String> output = new ArrayList<>();

    /** A server whose plugins/ folder lies in folder; it becomes the one Bukkit answers for. */
    public Server(File folder) {
        this.folder = folder;
        world("world");
        Bukkit.setServer(this);
    }

    // ── The API ────────────────────────────────────────────────────────────

    public String getName() { return "Paper stand-in"; }
    public String getVersion() { return "stand-in (MC: " + getMinecraftVersion() + ")"; }
    /**
     * A fixed value in this stub; Paper reports the game version it actually runs.
     */
    public String getMinecraftVersion() { return "1.21.1"; }
    public PluginManager getPluginManager() { return pluginManager; }
    public TickScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * A snapshot copy in this stub, so later joins and quits don't show in it; Bukkit returns a
     * view of the online players.
     */
    public Collection<Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public Player getPlayer(UUID uuid) { return online.get(uuid); }

    /** The online player of that name, any case, else the one whose name starts with it and is shortest. */
    public Player getPlayer(String name) {
        String lower = name.toLowerCase();
        return online.values().stream().filter(p -> p.getName().toLowerCase().startsWith(lower))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player p = known.get(uuid);
        return new OfflinePlayer(p != null ? p.getName() : null);
    }

    public int broadcast(Component message) {
        print("[broadcast] " + PlainTextComponentSerializer.plainText().serialize(message));
        return online.size();
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public String getPermissionDefault(String permission) { return permissions.getOrDefault(permission, "op"); }
    public boolean isOp(String name) { return ops.contains(name.toLowerCase()); }

    // ── The host ───────────────────────────────────────────────────────────

    /** Prints a console line and keeps it for output(). */
    public synchronized void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public synchronized List<String> output() { return new ArrayList<>(output); }

    public World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    /** Loads and enables every jar in plugins/. */
    public void loadPlugins() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in file-name order in this stub; Paper orders plug-ins by the depend and
        // softdepend entries of their plugin.yml.
        Arrays.sort(jars);
        for (File jar : jars) load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
    }

    /** Loads and enables the plug-in whose plugin.yml this class loader finds. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            yml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        PluginDescriptionFile desc = new PluginDescriptionFile(yml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(desc.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, desc, new File(folder, "plugins/" + desc.getName()), loader);
        desc.getCommands().forEach((name, aliases) -> {
            PluginCommand cmd = new PluginCommand(name, plugin);
            commands.put(name.toLowerCase(), cmd);
            aliases.forEach(a -> commands.put(a.toLowerCase(), cmd));
        });
        permissions.putAll(desc.getPermissions());
        plugins.add(plugin);
        print("[INFO] [" + desc.getName() + "] Enabling " + desc.getName() + " v" + desc.getVersion());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            print("[SEVERE] Error occurred while enabling " + desc.getName() + ": " + e);
            e.printStackTrace(System.out);
            disable(plugin);
        }
        return plugin;
    }

    /** Disables every plug-in: onDisable, then its tasks end. */
    public void stop() {
        // Disables in load order in this stub, while Bukkit disables plug-ins in reverse load
        // order.
        for (JavaPlugin plugin : plugins) if (plugin.isEnabled()) disable(plugin);
    }

    private void disable(JavaPlugin plugin) {
        print("[INFO] [" + plugin.getName() + "] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        // If onDisable throws, the finally block still cancels the tasks and clears the enabled
        // flag, then the exception leaves this method and ends the loop in stop(); Bukkit logs
        // such an error and carries on.
        try {
            plugin.onDisable();
        } finally {
            scheduler.cancelTasks(plugin);
            plugin.setEnabled(false);
        }
    }

    /** One server tick: cooldowns count down, then the due tasks run. */
    public void tick() {
        online.values().forEach(Player::tickCooldowns);
        scheduler.tick();
    }

    public void ticks(int n) { for (int i = 0; i < n; i++) tick(); }

    public void op(String name) { ops.add(name.toLowerCase()); }

    /** A name keeps its offline-mode UUID, and the same player comes back with what they had. */
    public Player join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player p = known.computeIfAbsent(uuid, u -> new Player(u, name, new Location(world("world"), 0, 64, 0)));
        if (p.isOnline()) return p;
        p.setOnline(true);
        online.put(uuid, p);
        print("[" + name + "] joined");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        if (!p.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getUniqueId());
        p.setOnline(false);
        print("[" + p.getName() + "] left");
    }

    /** A command as the sender types it, without the slash. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" ");
        PluginCommand cmd = getPluginCommand(parts[0]);
        if (cmd == null || cmd.getExecutor() == null || !cmd.getPlugin().isEnabled()) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        // No permission test runs before the executor in this stub, unlike Bukkit, which first
        // tests the command's permission from plugin.yml and refuses a sender who lacks it.
        return cmd.getExecutor().onCommand(sender, cmd, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The completions of a partly typed command; the last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand cmd = getPluginCommand(parts[0]);
        if (parts.length < 2 || cmd == null || cmd.getTabCompleter() == null) return List.of();
        return cmd.getTabCompleter().onTabComplete(sender, cmd, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** A player types /line in chat. */
    public void chat(Player p, String line) {
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, "/" + line);
        pluginManager.callEvent(e);
        if (e.isCancelled()) print("[" + p.getName() + "] /" + line + " cancelled");
        else dispatchCommand(p, line);
    }

    /** A melee hit, or an arrow the attacker shot: damage and knock-back away from the attacker. */
    public void hit(Player attacker, Player victim, boolean arrow) {
        // Every hit costs a fixed HIT_DAMAGE and gives a fixed knock-back of 0.4 across and 0.36
        // up, whatever the weapon or armour, and the event is built with no damage amount; in
        // vanilla both depend on weapon, armour and enchantments.
        Entity damager = arrow ? new Projectile(attacker) : attacker;
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(damager, victim);
        pluginManager.callEvent(e);
        if (e.isCancelled()) {
            print("[" + victim.getName() + "] hit by " + attacker.getName() + " cancelled");
            return;
        }
        Location a = attacker.getLocation(), v = victim.getLocation();
        Vector away = new Vector(v.getX() - a.getX(), 0, v.getZ() - a.getZ());
        if (away.lengthSquared() < 1e-6) away = new Vector(1, 0, 0);
        victim.setVelocity(away.normalize().multiply(0.4).setY(0.36));
        double health = Math.max(0, victim.getHealth() - HIT_DAMAGE);
        print("[" + victim.getName() + "] hit by " + attacker.getName() + (arrow ? "'s arrow" : "") + ", health " + health);
        if (health == 0) victim.setKiller(attacker);
        victim.setHealth(health);
    }

    public void kill(Player victim, Player killer) {
        victim.setKiller(killer);
        victim.setHealth(0);
    }

    /** Called by Player.setHealth at 0. */
    public void die(Player p) { pluginManager.callEvent(new PlayerDeathEvent(p)); }

    public boolean move(Player p, Location to) { return move(p, new PlayerMoveEvent(p, p.getLocation(), to), "move"); }
    public boolean teleport(Player p, Location to) { return move(p, new PlayerTeleportEvent(p, p.getLocation(), to), "teleport"); }

    private boolean move(Player p, PlayerMoveEvent e, String verb) {
        pluginManager.callEvent(e);
        print("[" + p.getName() + "] " + verb + (e.isCancelled() ? " cancelled" : " to " + e.getTo()));
        if (!e.isCancelled()) p.setLocation(e.getTo());
        return !e.isCancelled();
    }

    /** Throws an ender pearl, unless its cooldown runs; the throw starts the vanilla cooldown of 20 ticks. */
    public void pearl(Player p) {
        if (p.getCooldown(Material.ENDER_PEARL) > 0) {
            print("[" + p.getName() + "] ender pearl cooling down");
            return;
        }
        ProjectileLaunchEvent e = new ProjectileLaunchEvent(new EnderPearl(p));
        pluginManager.callEvent(e);
        if (!e.isCancelled()) p.setCooldown(Material.ENDER_PEARL, 20);
        print("[" + p.getName() + "] ender pearl " + (e.isCancelled() ? "cancelled" : "thrown"));
    }

    public void glide(Player p) {
        // No elytra check in this stub: vanilla only lets a player start gliding while wearing an
        // elytra.
        EntityToggleGlideEvent e = new EntityToggleGlideEvent(p, true);
        pluginManager.callEvent(e);
        if (!e.isCancelled()) p.setGliding(true);
        print("[" + p.getName() + "] glide " + (e.isCancelled() ? "cancelled" : "started"));
    }

    public void fly(Player p) {
        PlayerToggleFlightEvent e = new PlayerToggleFlightEvent(p, true);
        pluginManager.callEvent(e);
        if (!e.isCancelled()) p.setFlying(true);
        print("[" + p.getName() + "] flight " + (e.isCancelled() ? "cancelled" : "started"));
    }

    /** A left or right click of the block at x y z, with the item held in the main hand. */
    public void click(Player p, boolean left, int x, int y, int z) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                p.getInventory().getItemInMainHand(), new Block(p.getWorld(), x, y, z), EquipmentSlot.HAND);
        pluginManager.callEvent(e);
        if (e.isCancelled()) print("[" + p.getName() + "] click cancelled");
    }
}
