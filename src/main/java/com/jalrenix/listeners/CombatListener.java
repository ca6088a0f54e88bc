/*
 * Applies the combat-tag rules to Bukkit events, with every decision based on state read from the
 * plugin's managers when the event fires. Damage is handled in two passes. A HIGH-priority handler
 * cancels hits on the grounds of new-player protection or the spawn region, and a MONITOR handler
 * sees only the hits that survive it, tags both players, and then turns aside knockback that would
 * carry the victim into spawn. The other handlers use the same combat state to count kills and
 * untag both sides on death, block listed commands, stop players entering spawn by walking or
 * teleporting, extend the ender pearl cooldown, and stop elytra gliding and flight. Velocity
 * changes are scheduled onto a later tick, and every scheduled task checks again that the player
 * is still online.
 */
package com.jalrenix.listeners;

import com.jalrenix.JalreNix;
import com.jalrenix.combat.CombatData;
import com.jalrenix.managers.NewPlayerProtectionManager;
import com.jalrenix.managers.SpawnRegion;
import com.jalrenix.utils.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public final class CombatListener implements Listener {

    private final JalreNix plugin;

    public CombatListener(JalreNix plugin) {
        this.plugin = plugin;
    }

    // HIGH: 决定是否取消伤害
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamageBlockSpawn(EntityDamageByEntityEvent event) {
        // Self-damage, such as a player's own arrow, is ignored, as is damage from any source that
        // does not resolve to a player.
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = resolveAttacker(event.getDamager());
        if (attacker == null || attacker.equals(victim)) return;

        // The order of checks matters: a protected victim is tested first, so if both players are
        // protected the hit is cancelled and the attacker keeps their protection. The attacker
        // loses protection only when the victim has none.
        NewPlayerProtectionManager npm = plugin.getNewPlayerProtectionManager();

        // 受害者有保护：完全取消伤害
        if (npm.hasProtection(victim.getUniqueId())) {
            event.setCancelled(true);
            attacker.sendActionBar(ColorUtils.colorize(
                    plugin.getConfigManager().getMessage("protection.victim-protected")
                            .replace("{player}", victim.getName())));
            return;
        }

        // 攻击者有保护：取消该次攻击 + 移除保护
        if (npm.hasProtection(attacker.getUniqueId())
                && plugin.getConfigManager().isProtectionRemoveOnAttack()) {
            // The attack that ends the attacker's protection is itself cancelled, so it deals no
            // damage. When remove-on-attack is off, a protected attacker's hit passes on to the
            // spawn check and can land.
            event.setCancelled(true);
            npm.removeProtection(attacker);
            attacker.sendMessage(ColorUtils.colorize(
                    plugin.getConfigManager().getMessage("protection.removed-on-attack")));
            return;
        }

        // 出生点区域检查
        if (!plugin.getSpawnProtectionManager().isRegionConfigured()) return;
        // The hit is cancelled if either player stands in the zone, so a player cannot hit out of
        // spawn or into it.
        if (plugin.getSpawnProtectionManager().isInSpawnZone(victim.getLocation())
                || plugin.getSpawnProtectionManager().isInSpawnZone(attacker.getLocation())) {
            event.setCancelled(true);
            attacker.sendActionBar(ColorUtils.colorize(
                    plugin.getConfigManager().getMessage("spawn-region.pvp-blocked")));
        }
    }

    // MONITOR: 仅处理结果
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = resolveAttacker(event.getDamager());
        if (attacker == null || attacker.equals(victim)) return;

        // 标记战斗
        plugin.getCombatManager().tag(attacker, victim);

        // 击退方向修正
        if (!plugin.getSpawnProtectionManager().isRegionConfigured()) return;
        // The bypass permission skips only the knockback correction, since the players have
        // already been tagged.
        if (victim.hasPermission("jalrenix.bypass.spawn")) return;

        // Deferred to a later tick so that the check sees the velocity after the hit. The online
        // and combat checks are repeated because either can change before the task runs.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!victim.isOnline()) return;
            if (!plugin.getCombatManager().isInCombat(victim)) return;
            correctKnockbackTrajectory(victim);
        });
    }

    /**
     * Returns a player who hit directly or who shot the projectile; any other damager, or a
     * projectile shot by a non-player, gives null.
     */
    private Player resolveAttacker(Entity damager) {
        if (damager instanceof Player p) return p;
        if (damager instanceof Projectile proj) {
            ProjectileSource src = proj.getShooter();
            if (src instanceof Player shooter) return shooter;
        }
        return null;
    }

    // MONITOR: 记录击杀数，然后清除战斗
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // getKiller is null for deaths with no player killer. That case, and any death outside
        // combat, reset the dead player's killstreak instead of counting a kill.
        Player dead   = event.getEntity();
        Player killer = dead.getKiller();

        // 击杀计数（必须在 untag 之前，此时 isInCombat 仍为 true）
        if (killer != null && plugin.getCombatManager().isInCombat(dead)) {
            plugin.getCombatManager().onCombatKill(killer, dead);
        } else {
            // 非战斗击杀：重置连杀
            plugin.getCombatManager().resetKillstreak(dead.getUniqueId());
        }

        // With end-on-death turned off, both tags are left in place after the death.
        if (!plugin.getConfigManager().isEndOnDeath()) return;
        if (!plugin.getCombatManager().isInCombat(dead)) return;

        // Data is read before untag is called so that the opponent is still known. The opponent is
        // untagged by UUID, which works even if they are offline; the message and sound are sent
        // only if they are online.
        CombatData data = plugin.getCombatManager().getCombatData(dead);
        plugin.getCombatManager().untag(dead);
        if (data != null && data.getOpponentUUID() != null) {
            plugin.getCombatManager().untagByUUID(data.getOpponentUUID());
            Player opp = Bukkit.getPlayer(data.getOpponentUUID());
            if (opp != null && opp.isOnline()) {
                opp.sendMessage(ColorUtils.colorize(
                        plugin.getConfigManager().getMessage("combat.untag")));
                plugin.getCombatManager().playSound(opp, "untag");
            }
        }
    }

    // HIGH: 命令拦截
    @EventHandler(priority = EventPriority.HIGH)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // The cheap config and combat checks run before the permission lookup and the list scan.
        if (!plugin.getConfigManager().isCommandBlockingEnabled()) return;
        if (!plugin.getCombatManager().isInCombat(player)) return;
        if (player.hasPermission("jalrenix.bypass.commands")) return;

        // Both sides are lowercased, so "/Spawn home" becomes "/spawn home" and matches the entry
        // "/SPAWN". The first entry that matches cancels the command and sends one message.
        String input = event.getMessage().toLowerCase();
        for (String blocked : plugin.getConfigManager().getBlockedCommands()) {
            if (input.startsWith(blocked.toLowerCase())) {
                event.setCancelled(true);
                player.sendMessage(ColorUtils.colorize(
                        plugin.getConfigManager().getMessage("commands.blocked-message")));
                return;
            }
        }
    }

    // HIGH: 阻止不允许的玩家进入出生点区域
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Moves that only turn the head do not change position and are skipped.
        if (!event.hasChangedPosition()) return;

        Player   player = event.getPlayer();
        Location to     = event.getTo();

        // Whether the player may enter is decided entirely by canEnterSpawn for the target
        // location.
        if (plugin.getSpawnProtectionManager().canEnterSpawn(player, to)) return;

        // 取消移动并沿边界方向外推
        event.setCancelled(true);

        // 立即清零当前速度
        player.setVelocity(new Vector(0, 0, 0));

        // Players with no combat data see 0 as the remaining time.
        CombatData data = plugin.getCombatManager().getCombatData(player);
        int remaining = data != null ? data.getRemainingSeconds() : 0;
        player.sendActionBar(ColorUtils.colorize(
                plugin.getConfigManager().getMessage("spawn-region.enter-attempt")
                        .replace("{time}", String.valueOf(remaining))));

        // 在下一 tick 施加向外力
        applyBoundaryPush(player, event.getFrom());
    }

    // HIGH: 传送进入出生点
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player   player = event.getPlayer();
        Location to     = event.getTo();
        // There is no destination to check, so nothing is blocked.
        if (to == null) return;
        if (!plugin.getSpawnProtectionManager().isInSpawnZone(to)) return;
        if (!plugin.getCombatManager().isInCombat(player)) return;
        if (player.hasPermission("jalrenix.bypass.spawn")) return;

        // Unlike walking in, a blocked teleport gives no push and sends its notice to chat rather
        // than the action bar.
        event.setCancelled(true);
        CombatData data = plugin.getCombatManager().getCombatData(player);
        int remaining = data != null ? data.getRemainingSeconds() : 0;
        player.sendMessage(ColorUtils.colorize(
                plugin.getConfigManager().getMessage("spawn-region.enter-attempt")
                        .replace("{time}", String.valueOf(remaining))));
    }

    // 击退方向修正：使被击退玩家不会直接飞入出生点
    private void correctKnockbackTrajectory(Player victim) {
        Location loc = victim.getLocation();

        // There are two cases: a victim already inside the zone is stopped and pushed out, and a
        // victim outside it has their knockback reversed if it points into the zone.
        if (plugin.getSpawnProtectionManager().isInSpawnZone(loc)) {
            // 已经被击入出生点，将其推回边界
            victim.setVelocity(new Vector(0, 0, 0));
            // The outward velocity is set a tick after the velocity is zeroed, and it is computed
            // from the location at that time.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (victim.isOnline()) {
                    victim.setVelocity(outwardVector(victim.getLocation()));
                }
            });
            return;
        }

        Vector vel = victim.getVelocity();
        // A horizontal speed below 0.1 blocks per tick counts as no knockback, and this also keeps
        // a zero vector from reaching normalize.
        if (vel.getX() * vel.getX() + vel.getZ() * vel.getZ() < 0.01) return;

        // Looks 4 blocks ahead along the full velocity; for example, a velocity of (0.4, 0.3, 0)
        // normalizes to (0.8, 0.6, 0) and gives a point (3.2, 2.4, 0) away. Only the X and Z parts
        // are reversed, so the upward lift stays.
        Location projected = loc.clone().add(vel.clone().normalize().multiply(4));
        if (plugin.getSpawnProtectionManager().isInSpawnZone(projected)) {
            victim.setVelocity(new Vector(-vel.getX(), vel.getY(), -vel.getZ()));
        }
    }

    // 移动被阻止时，在下一 tick 向区域外推出
    private void applyBoundaryPush(Player player, Location from) {
        // The push is computed at once from the position before the blocked move and applied on
        // the next tick.
        Vector push = outwardVector(from);
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) player.setVelocity(push);
        });
    }

    // 计算指向出生点区域之外的速度向量
    private Vector outwardVector(Location loc) {
        SpawnRegion region = plugin.getSpawnProtectionManager().getActiveRegion();
        // With no active region, the push goes against the player's facing with a small lift,
        // since setY replaces any vertical part that came from pitch.
        if (region == null) return loc.getDirection().multiply(-1).setY(0.15);

        double px = loc.getX();
        double pz = loc.getZ();

        // Each distance is positive only when the player is past that side; for example, with minX
        // 0 and px -2, dWest is 2 and vx is -1, which pushes further west. A player past a corner
        // gets a diagonal push.
        double dWest  = region.getMinX() - px;
        double dEast  = px - region.getMaxX();
        double dNorth = region.getMinZ() - pz;
        double dSouth = pz - region.getMaxZ();

        double vx = 0, vz = 0;
        if (dWest  > 0) vx = -1;
        else if (dEast > 0) vx = 1;
        if (dNorth > 0) vz = -1;
        else if (dSouth > 0) vz = 1;

        Vector dir = new Vector(vx, 0, vz);
        // When the player is inside the region, every distance is zero or negative and no
        // direction is found, so the direction from the region's center is used instead; exactly
        // at the center, +X is used.
        if (dir.lengthSquared() < 1e-6) {
            // 位于区域内：使用从区域中心指向玩家的水平方向
            double cx = (region.getMinX() + region.getMaxX()) / 2.0;
            double cz = (region.getMinZ() + region.getMaxZ()) / 2.0;
            dir = new Vector(px - cx, 0, pz - cz);
            if (dir.lengthSquared() < 1e-6) dir = new Vector(1, 0, 0);
        }

        // The push always has a horizontal speed of 1.5; for example, (1, 0, 1) becomes about
        // (1.06, 0, 1.06), and Y is set to 0.15 after scaling.
        return dir.normalize().multiply(1.5).setY(0.15);
    }

    // 末影珍珠冷却扩展
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof EnderPearl)) return;
        if (!(event.getEntity().getShooter() instanceof Player player)) return;
        if (!plugin.getCombatManager().isInCombat(player)) return;
        if (!plugin.getConfigManager().isEnderPearlExtraCooldown()) return;

        int extraTicks = plugin.getConfigManager().getEnderPearlCooldownTicks();
        // The cooldown is set one tick after launch so that it replaces the cooldown the game
        // gives the thrown pearl. Combat is checked again in case the player was untagged within
        // that tick.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline() && plugin.getCombatManager().isInCombat(player)) {
                player.setCooldown(Material.ENDER_PEARL, extraTicks);
            }
        }, 1L);
    }

    // 鞘翅禁用
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onElytraToggle(EntityToggleGlideEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Only the start of gliding is cancelled; a player can always stop gliding.
        if (!event.isGliding()) return;
        if (!plugin.getCombatManager().isInCombat(player)) return;
        if (!plugin.getConfigManager().isDisableElytraInCombat()) return;
        if (player.hasPermission("jalrenix.bypass.elytra")) return;

        event.setCancelled(true);
        player.sendActionBar(ColorUtils.colorize(
                plugin.getConfigManager().getMessage("mechanics.elytra-disabled")));
    }

    // 飞行禁用
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        if (!event.isFlying()) return;
        if (!plugin.getCombatManager().isInCombat(player)) return;
        if (!plugin.getConfigManager().isDisableFlightInCombat()) return;
        if (player.hasPermission("jalrenix.bypass.flight")) return;
        // Creative and spectator players keep their flight, since those modes fly by design.
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) return;

        event.setCancelled(true);
        player.sendActionBar(ColorUtils.colorize(
                plugin.getConfigManager().getMessage("mechanics.flight-disabled")));
    }
}
