package com.games.gp.sdks.account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player's mails from the game server. Mails claimed on this device are kept in the
 * preferences, so a reward is handed out once. Every change of the unread count is reported
 * through SDKCallbacks.mInf.onMailCountChanged.
 */
public class MailBiz {
    private static final String KEY_READ_IDS = "mail_read_ids";

    private static MailBiz _instance = null;

    /**
     * Replaced as a whole, never changed in place, so copies from getMails stay consistent.
     */
    private List<JSONObject> mails = new ArrayList<JSONObject>();
    private int neverReadNum = 0;

    private MailBiz() {
    }

    public static synchronized MailBiz getInstance() {
        if (_instance == null) {
            _instance = new MailBiz();
        }
        return _instance;
    }

    /**
     * Returns the count known so far and refreshes it from the server in the background.
     */
    public int getNeverReadMailNum() {
        // Each call starts a new request thread.
        refresh(null);
        synchronized (this) {
            return neverReadNum;
        }
    }

    /**
     * Loads the mail list on a worker thread; onDone, when given, then runs on the main thread
     * whether or not the request succeeded.
     */
    public void refresh(final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks on the network, which is why the load has its own thread.
                String ret = PlaneBiz.getInstance().getMailList(GPSDK.getToken());
                Logger.d("getMailList => " + ret);
                try {
                    // An empty reply, a status other than 1 or bad JSON keeps the previous list.
                    if (!TextUtils.isEmpty(ret)) {
                        JSONObject json = new JSONObject(ret);
                        if (json.optInt("status", 0) == 1) {
                            List<JSONObject> list = new ArrayList<JSONObject>();
                            JSONArray data = json.optJSONArray("data");
                            // A missing data array gives an empty list, which clears the mails.
                            for (int i = 0; data != null && i < data.length(); i++) {
                                list.add(data.getJSONObject(i));
                            }
                            synchronized (MailBiz.this) {
                                mails = list;
                            }
                            // Called outside the lock because it calls into the game.
                            updateCount();
                        }
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                if (onDone != null) {
                    // Posted even when loading failed, so a waiting dialog always leaves its
                    // loading state.
                    new Handler(Looper.getMainLooper()).post(onDone);
                }
            }
        }).start();
    }

    public synchronized List<JSONObject> getMails() {
        return new ArrayList<JSONObject>(mails);
    }

    public boolean isRead(JSONObject mail) {
        // Read when the server says so or when the id was claimed on this device.
        return mail.optInt("is_read", 0) == 1 || getReadIds().contains(mail.optString("id"));
    }

    /**
     * Marks the mail read on this device and hands its reward, if any, to the game.
     */
    public void claim(JSONObject mail) {
        // An already read mail is never rewarded twice.
        if (isRead(mail)) {
            return;
        }
        List<String> ids = getReadIds();
        ids.add(mail.optString("id"));
        // Saved as comma-joined ids, for example "12,15", before the reward is handed out.
        DataCenter.SetStringToSp(KEY_READ_IDS, TextUtils.join(",", ids));
        String reward = mail.optString("reward", "");
        if (!TextUtils.isEmpty(reward) && SDKCallbacks.mInf != null) {
            SDKCallbacks.mInf.giveUserReward(reward);
        }
        updateCount();
    }

    private List<String> getReadIds() {
        String ids = DataCenter.GetStringFromSp(KEY_READ_IDS, "");
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(ids)) {
            list.addAll(Arrays.asList(ids.split(",")));
        }
        return list;
    }

    private void updateCount() {
        int count = 0;
        for (JSONObject mail : getMails()) {
            if (!isRead(mail)) {
                count++;
            }
        }
        boolean changed;
        synchronized (this) {
            // Only a change is reported; a first load with no unread mails reports nothing, since
            // the count starts at 0.
            changed = count != neverReadNum;
            neverReadNum = count;
        }
        if (changed && SDKCallbacks.mInf != null) {
            SDKCallbacks.mInf.onMailCountChanged(count);
        }
    }
}
