package com.games.gp.sdks.account;

/**
 * Listener the game may set for the exit flow.
 */
public interface OnExitGameListener {
}
