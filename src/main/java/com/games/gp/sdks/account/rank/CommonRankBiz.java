package com.games.gp.sdks.account.rank;

/**
 * Rank and PVP requests; each passes CommonRankNet's reply through ("" when the request failed).
 * The requests block, so callers run them off the UI thread.
 */
public class CommonRankBiz {
    private static CommonRankBiz _instance = null;

    private CommonRankBiz() {
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized CommonRankBiz getInstance() {
        if (_instance == null) {
            _instance = new CommonRankBiz();
        }
        return _instance;
    }

    /**
     * One CommonRankNet serves every call made through the singleton.
     */
    private final CommonRankNet mNet = new CommonRankNet();

    public String setPvpArchive(String jsonData) {
        return mNet.setPvpArchive(jsonData);
    }

    public String getPvpArchive() {
        return mNet.getPvpArchive();
    }

    public String getPvpRank(String rank_type, int start, int end, boolean getOldRank) {
        return mNet.getPvpRank(rank_type, start, end, getOldRank);
    }

    public String setPvpRank(String rank_type, float scoreChange) {
        return mNet.setPvpRank(rank_type, scoreChange);
    }

    public String getPvpRival(String rank_type, String fuid) {
        return mNet.getPvpRival(rank_type, fuid);
    }

    public String getPvpNearUsers(String rank_type, float score) {
        return mNet.getNearUsers(rank_type, score);
    }

    public String setRanks(String rank_type, float score, float score_ext, String black_ext_rules) {
        return mNet.setRanks(rank_type, score, score_ext, black_ext_rules);
    }

    public String getRanks(String rank_type, int limit, String black_ext_rules) {
        return mNet.getRanks(rank_type, limit, black_ext_rules);
    }
}
