// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/**
 * A player of the stand-in server. What reaches the player is kept in received() as "kind: text"
 * and printed on the console as "[Name] kind: text".
 */
public class Player extends Entity implements CommandSender, ProjectileSource {
    private final String name;
    private boolean online;
    private double health = 20;
    private boolean glowing, flying, gliding;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Player killer;
    private String actionBar;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private final List<String> received = new ArrayList<>();

    public Player(UUID uuid, String name, Location location) { super(uuid, location); this.name = name; }

    @Override
    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOp() { return Bukkit.getServer().isOp(name); }

    /** As plugin.yml declares the permission: true, false, op or not op; one it does not declare is for ops. */
    @Override
    public boolean hasPermission(String permission) {
        String def = Bukkit.getServer().getPermissionDefault(permission);
        return def.equals("true") || (def.equals("op") && isOp()) || (def.equals("not op") && !isOp());
    }

    @Override
    public void sendMessage(Component message) { show("chat", plain(message)); }

    public void sendActionBar(Component message) {
        String text = plain(message);
        // Paper sends every action bar, but this stub shows one only when its text differs from
        // the last, so repeats leave no entry in received().
        if (!text.equals(actionBar)) show("action bar", text);
        actionBar = text;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound", sound + " " + volume + " " + pitch);
    }

    public void sendBlockChange(Location loc, BlockData data) {
        show("block", loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ() + " " + data.getMaterial());
    }

    /** A boss bar shown to or hidden from this player. */
    public void show(BossBar bar, boolean shown) {
        if (shown) bossBars.add(bar); else bossBars.remove(bar);
        show(shown ? "boss bar shown" : "boss bar hidden", bar.toString());
    }

    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public boolean isGlowing() { return glowing; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public boolean isGliding() { return gliding; }
    public void setGliding(boolean gliding) { this.gliding = gliding; }
    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        if (mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE) flying = false;
    }

    public PlayerInventory getInventory() { return inventory; }
    public double getHealth() { return health; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }

    /** At 0 the player dies through PlayerDeathEvent and respawns where they stand. */
    public void setHealth(double health) {
        // Paper throws IllegalArgumentException for health below zero or above the maximum, but
        // this stub clamps it to 0 to 20 instead.
        this.health = Math.max(0, Math.min(20, health));
        if (this.health > 0) return;
        Bukkit.getServer().die(this);
        show("death", killer != null ? "killed by " + killer.getName() : "died");
        // A Paper player stays dead at zero health until they respawn, but this stub restores full
        // health at once.
        this.health = 20;
        killer = null;
        setVelocity(new Vector(0, 0, 0));
    }

    public int getCooldown(Material material) { return cooldowns.getOrDefault(material, 0); }
    public void setCooldown(Material material, int ticks) { cooldowns.put(material, ticks); }

    /** Each server tick counts the cooldowns down. */
    public void tickCooldowns() { cooldowns.replaceAll((m, t) -> Math.max(0, t - 1)); }

    public List<String> received() { return received; }
    public Set<BossBar> getBossBars() { return bossBars; }

    private void show(String kind, String text) {
        received.add(kind + ": " + text);
        Bukkit.getServer().print("[" + name + "] " + kind + ": " + text);
    }

    private static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    /** What the look verb prints. */
    public String describe() {
        return name + " at " + getLocation() + ", health " + health + ", " + gameMode + ", glowing " + glowing
                + ", flying " + flying + ", gliding " + gliding + ", velocity " + getVelocity() + "\n  inventory: " + inventory
                + "\n  cooldowns: " + cooldowns + ", boss bars: " + bossBars.stream().map(b -> b + " " + Math.round(b.getProgress() * 100) + "%").toList();
    }
}
