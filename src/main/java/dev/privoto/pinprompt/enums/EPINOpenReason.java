/*
 * Reasons for opening the PIN screen, each carrying a timeout flag and a newPIN flag. Only
 * CREATION_FORCE and ENTER set timeout, and only the three creation reasons set newPIN.
 */
package dev.privoto.pinprompt.enums;

public enum EPINOpenReason
{
    CREATION(false, true),
    CREATION_FORCE(true, true),
    CREATION_CHANGE(false, true),
    ENTER(true, false),
    LOCK(false, false);

    private boolean timeout;
    private boolean newPIN;

    EPINOpenReason(boolean timeout, boolean newPIN)
    {
        this.timeout = timeout;
        this.newPIN = newPIN;
    }

    public boolean getTimeout()
    {
        return this.timeout;
    }

    public boolean getNewPIN()
    {
        return this.newPIN;
    }
}
