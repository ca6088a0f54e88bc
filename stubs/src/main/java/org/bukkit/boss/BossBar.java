// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

/** A boss bar; showing and hiding it reaches each player. */
public class BossBar {
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private final Set<Player> players = new LinkedHashSet<>();

    /**
     * Built directly in this stub; in Bukkit, BossBar is an interface whose instances come from
     * Bukkit.createBossBar.
     */
    public BossBar(String title, BarColor color, BarStyle style) { this.title = title; this.color = color; this.style = style; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setColor(BarColor color) { this.color = color; }
    public void setStyle(BarStyle style) { this.style = style; }
    public double getProgress() { return progress; }
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }
    public List<Player> getPlayers() { return new ArrayList<>(players); }

    public void addPlayer(Player player) {
        if (players.add(player)) player.show(this, true);
    }

    public void removePlayer(Player player) {
        if (players.remove(player)) player.show(this, false);
    }

    public void removeAll() { getPlayers().forEach(this::removePlayer); }

    /** The title as plain text, for the console. */
    @Override
    public String toString() {
        return PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacySection().deserialize(title));
    }
}
