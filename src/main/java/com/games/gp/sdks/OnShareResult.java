package com.games.gp.sdks;

public interface OnShareResult {
    /**
     * obj carries the success value, such as the "agree" text from ServerDialog.
     */
    void OnSuccess(Object obj);

    /** obj must be non-null: its text is sent as the failure reason. */
    void OnFailed(Object obj);
}
