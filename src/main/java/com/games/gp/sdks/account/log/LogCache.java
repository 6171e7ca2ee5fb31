package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Logger;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Log records whose send failed, kept in memory until flush sends them again.
 */
public class LogCache {
    /**
     * Guarded by the LogCache class lock in both add and flush.
     */
    private static final ArrayList<JSONObject> pending = new ArrayList<JSONObject>();

    public static synchronized void add(JSONObject record) {
        pending.add(record);
    }

    /**
     * Sends the kept records on a new thread, so the caller never waits on the network; a record
     * that fails again is kept for the next flush.
     */
    public static void flush() {
        final ArrayList<JSONObject> records;
        synchronized (LogCache.class) {
            if (pending.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, so records added during the send wait for the
            // next flush.
            records = new ArrayList<JSONObject>(pending);
            pending.clear();
        }
        Logger.i("LogCache flush " + records.size() + " logs");
        new Thread() {
            @Override
            public void run() {
                for (JSONObject record : records) {
                    // A record stays cached until a send returns a non-empty reply.
                    if ("".equals(LogBiz.post(record))) {
                        add(record);
                    }
                }
            }
        }.start();
    }
}
