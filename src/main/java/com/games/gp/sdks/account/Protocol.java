package com.games.gp.sdks.account;

/**
 * Result of a server request: the reply status (positive means success), its message and the data.
 */
public class Protocol<T> {
    /**
     * Stays 0 until a reply sets it, so an unanswered request reads as failure.
     */
    public int status = 0;
    public String msg = "";
    public T data = null;
}
