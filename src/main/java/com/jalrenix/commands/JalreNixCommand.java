/*
 * Routes each /jalrenix command, under whatever alias was typed, to a handler chosen by its first
 * argument, lowercased. Most handlers check a permission, look up online players by name through
 * Bukkit, and call one of the plugin's managers: config, combat, spawn protection, new-player
 * protection or action bar. Each handler then replies with a config message template whose
 * placeholders are filled by string replacement. Region setup is a two-step selection: pos1 must
 * exist before pos2 is accepted, and once both are held the region is saved and the selection
 * cleared. Tab completion offers the same permission-gated subcommands the handlers accept.
 */
package com.jalrenix.commands;

import com.jalrenix.JalreNix;
import com.jalrenix.combat.CombatData;
import com.jalrenix.managers.SpawnProtectionManager;
import com.jalrenix.managers.SpawnRegion;
import com.jalrenix.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles all /jalrenix (alias: /pc) commands.
 *
 * Subcommands:
 *  /pc help
 *  /pc tag <player>                  — solo tag
 *  /pc tag <player1> <player2>       — multi tag
 *  /pc untag <player>
 *  /pc status [player]
 *  /pc toggle
 *  /pc reload
 *  /pc region pos1                   — set pos1 at player's current location
 *  /pc region pos2                   — set pos2 at player's current location
 *  /pc region wand                   — give the setup wand
 *  /pc region clear                  — delete safe zone
 *  /pc region info                   — show current region corners
 *  /pc protection remove <player>    — remove player protection
 *  /pc protection removeall          — remove ALL protection
 *  /pc protection status [player]    — check protection status
 *  /pc info
 */
public final class JalreNixCommand implements CommandExecutor, TabCompleter {

    /**
     * Every manager is fetched from this plugin at the moment it is needed. No manager reference
     * is kept in this class.
     */
    private final JalreNix plugin;

    public JalreNixCommand(JalreNix plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch returns true, including unknown subcommands, so Bukkit never prints the usage
     * text from the plugin description. The subcommand match ignores case: "/pc Region wand" gives
     * args[0] "Region", which becomes "region" and reaches cmdRegion.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }

        return switch (args[0].toLowerCase()) {
            case "help"       -> cmdHelp(sender, label);
            case "reload"     -> cmdReload(sender);
            case "tag"        -> cmdTag(sender, args);
            case "untag"      -> cmdUntag(sender, args);
            case "status"     -> cmdStatus(sender, args);
            case "toggle"     -> cmdToggle(sender);
            case "region"     -> cmdRegion(sender, args);
            case "info"       -> cmdInfo(sender);
            case "protection" -> cmdProtection(sender, args);
            default -> {
                // The label is the alias as typed, so the reply echoes "/pc" or "/jalrenix" to
                // match the sender.
                msg(sender, plugin.getConfigManager().getMessage("unknown-command")
                        .replace("{command}", label));
                yield true;
            }
        };
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc help
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdHelp(CommandSender sender, String label) {
        sendHelp(sender, label);
        return true;
    }

    /**
     * Each line embeds the typed label, so a player who used /pc sees /pc. c1 is the colour prefix
     * for the command part and c2 the separator before its description. The toggle, status and
     * info lines are shown to everyone. Each remaining line appears only when the sender holds the
     * same permission its handler checks.
     */
    private void sendHelp(CommandSender sender, String label) {
        String c1 = "&#FB0000&l";
        String c2 = " &8» &f";

        msg(sender, "&8&m──────────&r &#FB0000&lJALRENIX &7Help &8&m──────────");
        msg(sender, c1 + "/" + label + " toggle           " + c2 + "Toggle chat notifications");
        msg(sender, c1 + "/" + label + " status &7[player]" + c2 + "Check combat status");
        msg(sender, c1 + "/" + label + " info             " + c2 + "Plugin information");

        if (sender.hasPermission("jalrenix.tag"))
            msg(sender, c1 + "/" + label + " tag &7<p1> [p2]  " + c2 + "Force-tag player(s)");
        if (sender.hasPermission("jalrenix.untag"))
            msg(sender, c1 + "/" + label + " untag &7<player> " + c2 + "Remove from combat");
        if (sender.hasPermission("jalrenix.region")) {
            msg(sender, c1 + "/" + label + " region wand      " + c2 + "Get the region wand");
            msg(sender, c1 + "/" + label + " region pos1&7|&lpos2" + c2 + "Set region corners");
            msg(sender, c1 + "/" + label + " region info      " + c2 + "Show region info");
            msg(sender, c1 + "/" + label + " region clear     " + c2 + "Delete safe zone");
        }
        if (sender.hasPermission("jalrenix.protection"))
            msg(sender, c1 + "/" + label + " protection       " + c2 + "Manage PvP protection");
        if (sender.hasPermission("jalrenix.reload"))
            msg(sender, c1 + "/" + label + " reload           " + c2 + "Reload configuration");

        msg(sender,
                "&8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc reload
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdReload(CommandSender sender) {
        // The config is reloaded first, so the action bar restart and the region load that follow
        // see any config values already refreshed. The visualizer is reset after the region is
        // loaded again, and only when the manager has one.
        if (!sender.hasPermission("jalrenix.reload"))
            return noPermission(sender);

        plugin.getConfigManager().reload();
        plugin.getActionBarManager().restart();
        plugin.getSpawnProtectionManager().loadRegion();
        // Reset the region visualizer
        if (plugin.getSpawnProtectionManager().getVisualizer() != null)
            plugin.getSpawnProtectionManager().getVisualizer().resetAll();

        msg(sender, plugin.getConfigManager().getMessage("admin.reload-success"));
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc tag <player> [player2]
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdTag(CommandSender sender, String[] args) {
        // The permission is checked before the argument count, so an unpermitted sender never sees
        // the usage line. Bukkit.getPlayer(String) only finds online players, so an offline name
        // reports player-not-found. The first name is resolved before the second, so when both are
        // wrong only the first is reported. Arguments past the third are ignored.
        if (!sender.hasPermission("jalrenix.tag"))
            return noPermission(sender);
        if (args.length < 2)
            return usage(sender, "/pc tag <player1> [player2]");

        Player p1 = Bukkit.getPlayer(args[1]);
        if (p1 == null) {
            msg(sender, plugin.getConfigManager().getMessage("admin.player-not-found")
                    .replace("{player}", args[1]));
            return true;
        }

        // "/pc tag Alice Bob" splits into {"tag","Alice","Bob"}, length 3, so both players are
        // tagged against each other. "/pc tag Alice" has length 2 and falls to the solo tag below.
        if (args.length >= 3) {
            // Multi-tag: /pc tag player1 player2
            Player p2 = Bukkit.getPlayer(args[2]);
            if (p2 == null) {
                msg(sender, plugin.getConfigManager().getMessage("admin.player-not-found")
                        .replace("{player}", args[2]));
                return true;
            }
            plugin.getCombatManager().tag(p1, p2);
            msg(sender, plugin.getConfigManager().getMessage("admin.tag-success")
                    .replace("{player1}", p1.getName())
                    .replace("{player2}", p2.getName()));
        } else {
            // Solo-tag: /pc tag player
            plugin.getCombatManager().tagSolo(p1);
            msg(sender, plugin.getConfigManager().getMessage("admin.tag-solo-success")
                    .replace("{player}", p1.getName()));
        }
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc untag <player>
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdUntag(CommandSender sender, String[] args) {
        // The combat check comes before untag, so a target who is not tagged gets a distinct reply
        // and the untag call is skipped. On success the target is told directly and the sender
        // gets a separate confirmation.
        if (!sender.hasPermission("jalrenix.untag"))
            return noPermission(sender);
        if (args.length < 2)
            return usage(sender, "/pc untag <player>");

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            msg(sender, plugin.getConfigManager().getMessage("admin.player-not-found")
                    .replace("{player}", args[1]));
            return true;
        }
        if (!plugin.getCombatManager().isInCombat(target)) {
            msg(sender, plugin.getConfigManager().getMessage("admin.player-not-in-combat")
                    .replace("{player}", target.getName()));
            return true;
        }
        plugin.getCombatManager().untag(target);
        target.sendMessage(ColorUtils.colorize(
                plugin.getConfigManager().getMessage("combat.untag")));
        msg(sender, plugin.getConfigManager().getMessage("admin.untag-success")
                .replace("{player}", target.getName()));
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc status [player]
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdStatus(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jalrenix.status"))
            return noPermission(sender);

        Player target;
        // Checking another player needs both jalrenix.status and jalrenix.status.others.
        // Both are checked before the name lookup.
        if (args.length >= 2) {
            if (!sender.hasPermission("jalrenix.status.others"))
                return noPermission(sender);
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                msg(sender, plugin.getConfigManager().getMessage("admin.player-not-found")
                        .replace("{player}", args[1]));
                return true;
            }
        } else {
            if (!(sender instanceof Player p)) {
                msg(sender, plugin.getConfigManager().getMessage("console-only-player"));
                return true;
            }
            target = p;
        }

        // A null CombatData is the only case treated as not in combat. Otherwise the reply fills
        // in the opponent and the seconds left, read from the data at this moment.
        CombatData data = plugin.getCombatManager().getCombatData(target);
        if (data == null) {
            msg(sender, plugin.getConfigManager().getMessage("status.not-in-combat")
                    .replace("{player}", target.getName()));
        } else {
            String oppName = resolveOpponentName(data);
            msg(sender, plugin.getConfigManager().getMessage("status.in-combat")
                    .replace("{player}", target.getName())
                    .replace("{opponent}", oppName)
                    .replace("{time}", String.valueOf(data.getRemainingSeconds())));
        }
        return true;
    }

    /**
     * Falls back in order. A null opponent UUID gives "none". An online opponent gives the current
     * name. A known offline name gets " &7(offline)" appended. A null offline name gives
     * "Unknown". These strings are fixed here rather than read from config. The &7 code works
     * because msg colorizes the whole line after substitution.
     */
    private String resolveOpponentName(CombatData data) {
        if (data.getOpponentUUID() == null) return "none";
        Player opp = Bukkit.getPlayer(data.getOpponentUUID());
        if (opp != null) return opp.getName();
        OfflinePlayer offline = Bukkit.getOfflinePlayer(data.getOpponentUUID());
        String name = offline.getName();
        return name != null ? name + " &7(offline)" : "Unknown";
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc toggle
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdToggle(CommandSender sender) {
        // The console check runs before the permission check, so a console sender always gets
        // console-only-player, even without the permission. This method sends no reply of its own
        // after the toggle call.
        if (!(sender instanceof Player player)) {
            msg(sender, plugin.getConfigManager().getMessage("console-only-player"));
            return true;
        }
        if (!player.hasPermission("jalrenix.toggle"))
            return noPermission(sender);

        plugin.getCombatManager().toggleNotifications(player);
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc region <pos1|pos2|wand|clear|info>
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdRegion(CommandSender sender, String[] args) {
        // The permission is checked before the player check, so an unpermitted console sender sees
        // no-permission instead of console-only-player.
        if (!sender.hasPermission("jalrenix.region"))
            return noPermission(sender);

        if (!(sender instanceof Player player)) {
            msg(sender, plugin.getConfigManager().getMessage("console-only-player"));
            return true;
        }

        // A bare "/pc region" has length 1 and defaults to "info". "/pc region POS1" matches
        // "pos1".
        String sub = args.length >= 2 ? args[1].toLowerCase() : "info";
        SpawnProtectionManager spm = plugin.getSpawnProtectionManager();

        switch (sub) {
            // ── /pc region pos1 ──────────────────────────────────────────────
            case "pos1" -> selectPos1(player, player.getLocation());

            // ── /pc region pos2 ──────────────────────────────────────────────
            case "pos2" -> selectPos2(player, player.getLocation());

            // ── /pc region wand ──────────────────────────────────────────────
            case "wand" -> {
                ItemStack wand = spm.createWand();
                player.getInventory().addItem(wand);
                msg(player, plugin.getConfigManager().getMessage("region.wand-given"));
            }

            // ── /pc region clear ─────────────────────────────────────────────
            case "clear" -> {
                spm.clearRegion();
                msg(player, plugin.getConfigManager().getMessage("region.cleared"));
            }

            // ── /pc region info ──────────────────────────────────────────────
            case "info" -> sendRegionInfo(player, spm);

            // The boolean from usage is discarded here, and the method still returns true below.
            default -> usage(sender, "/pc region <pos1|pos2|wand|clear|info>");
        }
        return true;
    }

    /** Sets pos1 at loc, as /pc region pos1 does at the player's feet and the wand's left click on a block. */
    public void selectPos1(Player player, Location loc) {
        SpawnProtectionManager spm = plugin.getSpawnProtectionManager();
        spm.setPos1(player, loc);
        msg(player, plugin.getConfigManager().getMessage("region.pos1-set")
                .replace("{x}", String.valueOf(loc.getBlockX()))
                .replace("{y}", String.valueOf(loc.getBlockY()))
                .replace("{z}", String.valueOf(loc.getBlockZ()))
                .replace("{world}", player.getWorld().getName()));
        // Usually nothing is saved here, because a successful save clears both corners. A pos2 is
        // only still held when an earlier save failed, so setting pos1 again retries the save with
        // the new corner.
        trySaveRegion(player, spm);
    }

    /** Sets pos2 at loc, as /pc region pos2 and the wand's right click do. */
    public void selectPos2(Player player, Location loc) {
        SpawnProtectionManager spm = plugin.getSpawnProtectionManager();
        if (!spm.hasPos1(player)) {
            msg(player, plugin.getConfigManager().getMessage("region.need-pos1"));
            return;
        }
        spm.setPos2(player, loc);
        msg(player, plugin.getConfigManager().getMessage("region.pos2-set")
                .replace("{x}", String.valueOf(loc.getBlockX()))
                .replace("{y}", String.valueOf(loc.getBlockY()))
                .replace("{z}", String.valueOf(loc.getBlockZ()))
                .replace("{world}", player.getWorld().getName()));
        trySaveRegion(player, spm);
    }

    /** If both corners are selected, save the region and clear the selection. */
    private void trySaveRegion(Player player, SpawnProtectionManager spm) {
        // Does nothing unless both corners are held.
        if (!spm.hasPos1(player) || !spm.hasPos2(player)) return;
        Location p1 = spm.getPos1(player);
        Location p2 = spm.getPos2(player);
        // When saveRegion returns false, no message is sent here and the selection is kept. The
        // player can then move either corner and retry. The saved message prints the corners as
        // selected, not normalised. With pos1 (10,64,-5) and pos2 (0,70,5) it shows x1=10 and
        // x2=0, whereas region info later shows the min/max values.
        if (spm.saveRegion(player, p1, p2)) {
            msg(player, plugin.getConfigManager().getMessage("region.saved")
                    .replace("{x1}", String.valueOf(p1.getBlockX()))
                    .replace("{y1}", String.valueOf(p1.getBlockY()))
                    .replace("{z1}", String.valueOf(p1.getBlockZ()))
                    .replace("{x2}", String.valueOf(p2.getBlockX()))
                    .replace("{y2}", String.valueOf(p2.getBlockY()))
                    .replace("{z2}", String.valueOf(p2.getBlockZ())));
            // Cleared only after a successful save, so the next pos2 again needs a fresh pos1.
            spm.clearSelection(player);
        }
    }

    /**
     * The header and footer are always sent. The detail lines come from the active region and are
     * sent only when one is configured. The pos1 and pos2 lines show minimum and maximum corners,
     * passed through fmt, so they may differ from the corners the player clicked.
     */
    private void sendRegionInfo(Player player, SpawnProtectionManager spm) {
        msg(player, plugin.getConfigManager().getMessage("region.info-header"));
        if (!spm.isRegionConfigured()) {
            msg(player, plugin.getConfigManager().getMessage("region.info-disabled"));
        } else {
            SpawnRegion r = spm.getActiveRegion();
            msg(player, plugin.getConfigManager().getMessage("region.info-enabled"));
            msg(player, plugin.getConfigManager().getMessage("region.info-world")
                    .replace("{world}", r.getWorld()));
            msg(player, plugin.getConfigManager().getMessage("region.info-pos1")
                    .replace("{x1}", fmt(r.getMinX()))
                    .replace("{y1}", fmt(r.getMinY()))
                    .replace("{z1}", fmt(r.getMinZ())));
            msg(player, plugin.getConfigManager().getMessage("region.info-pos2")
                    .replace("{x2}", fmt(r.getMaxX()))
                    .replace("{y2}", fmt(r.getMaxY()))
                    .replace("{z2}", fmt(r.getMaxZ())));
            msg(player, plugin.getConfigManager().getMessage("region.info-size")
                    .replace("{sx}", String.valueOf(r.getSizeX()))
                    .replace("{sy}", String.valueOf(r.getSizeY()))
                    .replace("{sz}", String.valueOf(r.getSizeZ())));
        }
        msg(player, plugin.getConfigManager().getMessage("region.info-footer"));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc protection <remove <player>|removeall|status [player]>
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdProtection(CommandSender sender, String[] args) {
        // An absent subcommand becomes "", which matches no case and falls to the usage line.
        if (!sender.hasPermission("jalrenix.protection"))
            return noPermission(sender);

        String sub = args.length >= 2 ? args[1].toLowerCase() : "";

        switch (sub) {
            // ── /pc protection remove <player> ───────────────────────────────
            case "remove" -> {
                if (args.length < 3)
                    return usage(sender, "/pc protection remove <player>");
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) {
                    msg(sender, plugin.getConfigManager().getMessage("admin.player-not-found")
                            .replace("{player}", args[2]));
                    return true;
                }
                // hasProtection takes a UUID and removeProtection takes the Player. The check
                // comes first so an unprotected target gets not-protected, and removal and its
                // messages are skipped.
                if (!plugin.getNewPlayerProtectionManager().hasProtection(target.getUniqueId())) {
                    msg(sender, plugin.getConfigManager().getMessage("protection.not-protected")
                            .replace("{player}", target.getName()));
                    return true;
                }
                plugin.getNewPlayerProtectionManager().removeProtection(target);
                // The admin's confirmation is sent before the target is notified.
                msg(sender, plugin.getConfigManager().getMessage("protection.removed-by-admin")
                        .replace("{player}", target.getName()));
                // Notify target
                target.sendMessage(ColorUtils.colorize(
                        plugin.getConfigManager().getMessage("protection.removed-message")));
            }

            // ── /pc protection removeall ─────────────────────────────────────
            case "removeall" -> {
                // The count is read before removeAll, so the message reports how many players were
                // protected when the command ran.
                int count = plugin.getNewPlayerProtectionManager().getProtectedCount();
                plugin.getNewPlayerProtectionManager().removeAll();
                msg(sender, plugin.getConfigManager().getMessage("protection.removeall-success")
                        .replace("{count}", String.valueOf(count)));
            }

            // ── /pc protection status [player] ───────────────────────────────
            case "status" -> {
                Player target;
                // Checking another player's protection needs only jalrenix.protection. No
                // separate ".others" permission is checked here.
                if (args.length >= 3) {
                    target = Bukkit.getPlayer(args[2]);
                    if (target == null) {
                        msg(sender, plugin.getConfigManager().getMessage("admin.player-not-found")
                                .replace("{player}", args[2]));
                        return true;
                    }
                } else {
                    // Without a name, only a player can check their own protection. A console
                    // sender gets console-only-player.
                    if (!(sender instanceof Player p)) {
                        msg(sender, plugin.getConfigManager().getMessage("console-only-player"));
                        return true;
                    }
                    target = p;
                }
                boolean isProtected = plugin.getNewPlayerProtectionManager()
                        .hasProtection(target.getUniqueId());
                String key = isProtected ? "protection.status-active" : "protection.status-none";
                msg(sender, plugin.getConfigManager().getMessage(key)
                        .replace("{player}", target.getName()));
            }

            default -> usage(sender, "/pc protection <remove <player>|removeall|status [player]>");
        }
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // /pc info
    // ─────────────────────────────────────────────────────────────────────────
    private boolean cmdInfo(CommandSender sender) {
        // No permission is checked, so any sender can run this. "Active" is the size of the combat
        // manager's map, and "Region" reflects isRegionConfigured at the moment of the call.
        msg(sender, "&8&m──────&r &#FB0000&lJALRENIX &8Info &8&m──────");
        msg(sender, " &7Version   &8» &f" + plugin.getDescription().getVersion());
        msg(sender, " &7Timer     &8» &f" + plugin.getConfigManager().getCombatDuration() + "s");
        msg(sender, " &7Active    &8» &f" + plugin.getCombatManager().getCombatMap().size() + " tagged");
        msg(sender, " &7Protected &8» &f" + plugin.getNewPlayerProtectionManager().getProtectedCount() + " players");
        msg(sender, " &7Region    &8» " + (plugin.getSpawnProtectionManager().isRegionConfigured()
                ? "&aactive" : "&cdisabled"));
        msg(sender,
                "&8&m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────────

    private boolean noPermission(CommandSender sender) {
        // Returns true so a handler can reply and exit in one statement, as "return
        // noPermission(sender)". The command still counts as handled.
        msg(sender, plugin.getConfigManager().getMessage("no-permission"));
        return true;
    }

    private boolean usage(CommandSender sender, String usageStr) {
        // Fills {usage} in the configured template. Like noPermission, it returns true so callers
        // can return its result.
        msg(sender, plugin.getConfigManager().getMessage("usage").replace("{usage}", usageStr));
        return true;
    }

    private void msg(CommandSender sender, String text) {
        // Every outgoing line passes through here, so colour codes inside substituted values are
        // translated too, such as "&7(offline)" from resolveOpponentName.
        sender.sendMessage(ColorUtils.colorize(text));
    }

    private String fmt(double val) {
        return String.format("%.0f", val);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tab Complete
    // ─────────────────────────────────────────────────────────────────────────
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String label, String[] args) {
        // An empty list, never null, is returned when nothing matches. In Bukkit a null return
        // would fall back to suggesting online player names.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // help, status, info and toggle are always offered. The other five are added only with
            // the permission their handler checks. Matching lowercases the typed text before the
            // prefix test, so "RE" offers both reload and region to a sender holding both
            // permissions.
            List<String> subs = new ArrayList<>(List.of("help", "status", "info", "toggle"));
            if (sender.hasPermission("jalrenix.tag"))       subs.add("tag");
            if (sender.hasPermission("jalrenix.untag"))     subs.add("untag");
            if (sender.hasPermission("jalrenix.protection"))subs.add("protection");
            if (sender.hasPermission("jalrenix.reload"))    subs.add("reload");
            if (sender.hasPermission("jalrenix.region"))    subs.add("region");
            String input = args[0].toLowerCase();
            subs.stream().filter(s -> s.startsWith(input)).forEach(completions::add);

        } else {
            // Only the second and third arguments get suggestions. Each branch is chosen by
            // subcommand and argument count, and anything else gets an empty list.
            String sub = args[0].toLowerCase();

            // /pc region <tab>
            if (sub.equals("region") && args.length == 2) {
                List<String> regionSubs = List.of("pos1", "pos2", "wand", "clear", "info");
                String input = args[1].toLowerCase();
                regionSubs.stream().filter(s -> s.startsWith(input)).forEach(completions::add);

            // /pc protection <tab>
            } else if (sub.equals("protection") && args.length == 2) {
                List.of("remove", "removeall", "status").stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .forEach(completions::add);

            // /pc protection remove|status <player>
            } else if (sub.equals("protection") && args.length == 3
                    && (args[1].equalsIgnoreCase("remove") || args[1].equalsIgnoreCase("status"))) {
                // Names match case-insensitively by prefix but are returned with their real
                // casing, so "al" suggests "Alice".
                String input = args[2].toLowerCase();
                for (Player p : Bukkit.getOnlinePlayers())
                    if (p.getName().toLowerCase().startsWith(input)) completions.add(p.getName());

            // /pc tag|untag|status <player>
            } else if ((sub.equals("tag") || sub.equals("untag") || sub.equals("status")) && args.length == 2) {
                String input = args[1].toLowerCase();
                for (Player p : Bukkit.getOnlinePlayers())
                    if (p.getName().toLowerCase().startsWith(input)) completions.add(p.getName());

            // /pc tag <player1> <player2>
            } else if (sub.equals("tag") && args.length == 3) {
                String input = args[2].toLowerCase();
                for (Player p : Bukkit.getOnlinePlayers())
                    if (p.getName().toLowerCase().startsWith(input)) completions.add(p.getName());
            }
        }

        return completions;
    }
}
