/*
 * A mutable holder tied to one fixed UUID. The PIN, the last entry time and the last entry IP can
 * each be replaced through setters, and nothing here checks or formats them.
 */
package dev.privoto.pinprompt.objects;

import java.util.UUID;

/**
 * A player's stored PIN information: the PIN and when and from which IP it was last entered. Any of
 * the three may be null.
 */
public class PINPlayer {

    /**
     * Final, so a record stays tied to one player while the other three fields change.
     */
    private final UUID uuid;
    private String pin;
    /**
     * Boxed Long, so a missing time can be null rather than a zero timestamp.
     */
    private Long lastEnteredTime;
    private String lastEnteredIP;

    public PINPlayer(UUID uuid, String pin, Long lastEnteredTime, String lastEnteredIP) {
        this.uuid = uuid;
        this.pin = pin;
        this.lastEnteredTime = lastEnteredTime;
        this.lastEnteredIP = lastEnteredIP;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getPIN() {
        return pin;
    }

    public void setPIN(String pin) {
        this.pin = pin;
    }

    public Long getLastEnteredTime() {
        return lastEnteredTime;
    }

    public void setLastEnteredTime(Long lastEnteredTime) {
        this.lastEnteredTime = lastEnteredTime;
    }

    public String getLastEnteredIP() {
        return lastEnteredIP;
    }

    public void setLastEnteredIP(String lastEnteredIP) {
        this.lastEnteredIP = lastEnteredIP;
    }

    @Override
    public String toString() {
        return "PINPlayer{uuid=" + uuid + ", pin=" + pin + ", lastEnteredTime=" + lastEnteredTime + ", lastEnteredIP=" + lastEnteredIP + "}";
    }

}
