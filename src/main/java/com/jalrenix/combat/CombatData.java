package com.jalrenix.combat;

import java.util.UUID;

/**
 * One player's combat tag: who they fight (null for a solo tag) and the wall-clock time in millis
 * at which the tag ends.
 */
public final class CombatData {

    private final UUID playerUUID;
    private final UUID opponentUUID;
    private final long endTime;

    public CombatData(UUID playerUUID, UUID opponentUUID, long endTime) {
        this.playerUUID   = playerUUID;
        this.opponentUUID = opponentUUID;
        this.endTime      = endTime;
    }

    public UUID getPlayerUUID()   { return playerUUID; }
    public UUID getOpponentUUID() { return opponentUUID; }

    public boolean isExpired() {
        return System.currentTimeMillis() >= endTime;
    }

    /** Whole seconds left, rounded up, so 14.2 s shows as 15; never below 0. */
    public int getRemainingSeconds() {
        long left = endTime - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) Math.ceil(left / 1000.0);
    }
}
