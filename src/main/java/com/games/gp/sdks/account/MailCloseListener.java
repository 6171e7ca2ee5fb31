package com.games.gp.sdks.account;

/**
 * Told when the mail dialog closes.
 */
public interface MailCloseListener {
    /**
     * Called from MailDialog's dismiss listener, on the UI thread.
     */
    void onClose();
}
