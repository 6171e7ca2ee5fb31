package com.games.gp.sdks;

/**
 * One-method callback; what obj holds depends on the caller.
 */
public interface _Callback {
    void OnResult(Object obj);
}
