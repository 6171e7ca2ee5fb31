/*
 * Bridges rank requests from Unity to CommonRankBiz. Each public ...T method logs its arguments,
 * starts a new thread, makes the blocking CommonRankBiz call there, and posts the returned string
 * back to Unity. Replies go through UnityHelper to the Unity object "SDKLinkUI", to the method
 * named by callbackName, so the caller must pass the name of a method on that object to get a
 * result. Each call runs on its own thread, so replies from several calls can arrive in any order.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;

import java.util.Arrays;

public class RankAPI {
    /**
     * The varargs take Strings only, which is why callers turn numbers into text with +"";
     * deepToString prints them as a bracketed list, for example [weekly, 0, 9].
     */
    private static void printLog(String method, String... params) {
        Logger.i("call method " + method + " and param is "
                + Arrays.deepToString(params));
    }

    /**
     * Sends nothing when the name is null or empty. Errors from UnityHelper are logged and
     * printed, never rethrown, so a failed delivery does not end the worker thread with an
     * exception.
     */
    private static void sendMessageToUnity(String callbackName, String msg) {
        try {
            if (callbackName != null && !"".equals(callbackName)) {
                Logger.d("send msg to " + callbackName + " and message is "
                        + msg);
                UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, msg);
                Logger.d("send finish ");
            } else {
                Logger.d("callbackName is null");
            }
        } catch (Exception e) {
            Logger.d("send error " + e.toString());
            e.printStackTrace();
        }
    }

    /** 设置pvp个人数据 */
    public static void setPvpArchiveT(final String jsonData,
            final String callbackName) {
        printLog("setArchiveT", jsonData, callbackName);
        // The request runs off the calling thread, so this method returns at once and the result
        // arrives only through the Unity callback.
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().setPvpArchive(
                        jsonData);
                // A null callbackName or null result drops the reply; an empty callbackName passes
                // this test but is then ignored by sendMessageToUnity.
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName, ret);
                }
            }
        } .start();
    }

    /** 获取pvp个人数据 */
    public static void getPvpArchiveT(final String callbackName) {
        printLog("getPvpArchiveT", callbackName);
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpArchive();
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName, ret);
                }
            }
        } .start();
    }

    /**
     * 获取排行榜
     * 
     * @param rank_type
     *            ：排行榜类型
     * @param start
     *            ：获取排行榜的起始/开始索引值。
     * @param end
     *            ：获取排行榜的结束索引值。
     * @param callbackName
     *            : Unity回调方法名
     */
    public static void getPvpRankT(final String rank_type, final int start,
            final int end, final boolean getOldRank, final String callbackName) {
        // The numbers and the flag are converted to text because printLog accepts only Strings.
        printLog("getPvpRankT", rank_type, start+"", end+"", getOldRank+"", callbackName);
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpRank(rank_type,
                        start, end, getOldRank);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName, ret);
                }
            }
        } .start();
    }

    /** 提交pvp积分变化 */
    public static void setPvpRankT(final String rank_type,
            final float scoreChange, final String callbackName) {
        // The log line labels this call addPvpScoreT.
        printLog("addPvpScoreT",  rank_type, scoreChange+"", callbackName);
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().setPvpRank(rank_type,
                        scoreChange);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName, ret);
                }
            }
        } .start();
    }

    /** 获取对手 */
    public static void getPvpRivalT(final String rank_type, final String fuid,
            final String callbackName) {
        printLog("getPvpRivalT", rank_type, fuid, callbackName);
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpRival(rank_type,
                        fuid);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName, ret);
                }
            }
        } .start();
    }

    /** 获取最接近给定score附近的用户 */
    public static void getPvpNearUsersT(final String rank_type,
            final float score, final String callbackName) {
        // Logged as getPvpUserListT, while the work goes to CommonRankBiz.getPvpNearUsers.
        printLog("getPvpUserListT", rank_type, score+"", callbackName);
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpNearUsers(rank_type,
                        score);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName, ret);
                }
            }
        } .start();
    }

    /** 更新排行榜数据。排行榜类型rank_type，score，扩展分数score_ext */
    public static void setRanksT(final String rank_type, final float score,
            final float score_ext, final String black_ext_rules,
            final String callbackName) {
        printLog("setRanksT", rank_type, score+"", score_ext+"", black_ext_rules, callbackName);
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().setRanks(rank_type,
                        score, score_ext, black_ext_rules);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName, ret);
                }
            }
        } .start();
    }

    /** 获取排行榜数据 */
    public static void getRanksT(final String rank_type, final int limit,
            final String black_ext_rules, final String callbackName) {
        // Logged under the label setRanksT, the same label setRanksT itself uses, so in logs the
        // two calls differ only by their arguments.
        printLog("setRanksT", rank_type, limit+"", black_ext_rules, callbackName);
        new Thread() {
            @Override
            public void run() {
                String ret = CommonRankBiz.getInstance().getRanks(rank_type,
                        limit, black_ext_rules);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName, ret);
                }
            }
        } .start();
    }
}
