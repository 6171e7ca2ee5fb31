/*
 * Holds the server endpoint URLs as constants, each built by appending a path to SERVER_ROOT, so
 * changing the root moves every request at once. Network classes such as PlanNet read these
 * constants directly when posting. getFlag derives a short marker from the host part of the same
 * root.
 */
package com.games.gp.sdks.account;

/**
 * 定义页面中的请求路径，方便管理
 */
public class URLConfig
{

    // 账号相关的请求路径
    public static final String SERVER_ROOT = "https://api.gamesdk.example/";

    // 用户登录的路径
    public static final String URL_USER_LOGIN = SERVER_ROOT + "user/login";

    // 快速登录的路径
    public static final String URL_QUICK_REG = SERVER_ROOT + "user/quickReg";

    // 更新用户信息
    public static final String URL_UPDATE_USER = SERVER_ROOT + "user/updateUser";

    // 日志的请求路径
    public static final String URL_LOGGER = SERVER_ROOT + "apporder/addIosLog";

    // 支付相关的请求路径
    public static final String URL_PAY_LOG = SERVER_ROOT + "log/sdkPaylog";

    /*********************************** 大熊支付请求路径 *******************************************/
    // 获取支付礼包列表
    public static final String URL_GET_PACKS_LIST = SERVER_ROOT + "bigbear/getPacksList";

    // 获取支付参数档位的配置
    public static final String URL_GET_LOG_INIT = SERVER_ROOT + "bigbear/getLogInit";

    // cdkey领取物品
    public static final String URL_GET_CDKEY_GOODS = SERVER_ROOT + "bigbear/getCDKey";

    // 获取邮件库内容
    public static final String URL_GET_MAIL_LIST = SERVER_ROOT + "game/getMailList";

    // 添加支付订单
    public static final String URL_ADD_RECHARGE_LOG = SERVER_ROOT + "bigbear/addRechargeLog";

    /************************************* 普通排行榜 *************************************************/
    // 上传分数到排行榜
    public static final String URL_UPLOAD_RANK_SCORE = SERVER_ROOT + "ranks/setRanks";

    // 获取排行榜数据
    public static final String URL_GET_RANK_DATA = SERVER_ROOT + "ranks/getRanks";

    // 上传用户排行榜的相关数据
    public static final String URL_UPLOAD_USER_RANK_INFO = SERVER_ROOT + "ranks/uploadUserInfo";

    /**
     * Builds the same full URL as URL_GET_RANK_DATA, and the next constant equals
     * URL_UPLOAD_RANK_SCORE.
     */
    public static final String URL_COMMON_RANK_getRanks = SERVER_ROOT + "ranks/getRanks";

    public static final String URL_COMMON_RANK_setRanks = SERVER_ROOT + "ranks/setRanks";

    /************************************* PVP排行榜 *****************************************************/
    // pvp历史对战数据请求路径
    public static final String URL_COMMON_PVP_RANK_getArchive = SERVER_ROOT + "commonpvp/getArchive";

    // 获取对手数据
    public static final String URL_COMMON_PVP_RANK_getPvpRival = SERVER_ROOT + "commonpvp/getRival";

    // 获取用户的积分, 页面
    public static final String URL_COMMON_PVP_RANK_getRank = SERVER_ROOT + "commonpvp/getRank";

    // 上传历史对战数据请求路径
    public static final String URL_COMMON_PVP_RANK_setArchive = SERVER_ROOT + "commonpvp/setArchive";

    // 获取自己附近的玩家
    public static final String URL_COMMON_PVP_RANK_getNearUsers = SERVER_ROOT + "commonpvp/getNearUsers";

    // 上传自己的分数到服务器的pvp接口
    public static final String URL_COMMON_PVP_RANK_setRank = SERVER_ROOT + "commonpvp/setRank";

    /*************************************************** 云端控制 *****************************************/
    // 云端开关接口
    public static final String URL_DYNMIC_CHARGE_CONFIG = SERVER_ROOT + "Api/getDynamicChargeConfig";

    /**
     * Like the apporder/ and game/ entries below, it is a plain path on SERVER_ROOT with no
     * parameters built in.
     */
    public static final String URL_PUSH_DATA = SERVER_ROOT + "Adapi/getGpAdConfig";

    public static final String URL_GMA_AD = SERVER_ROOT + "apporder/gmgadissue"; // 获取当前的gma广告请求

    public static final String URL_EXIT_DATA = SERVER_ROOT + "apporder/gmgADIssue3";

    public static final String URL_SHELL_DATA = SERVER_ROOT + "apporder/gmgADIssue2";

    public static final String URL_GMG_GAME_INFO = SERVER_ROOT + "apporder/getGmginfo"; // 请求gmg游戏的信息

    public static final String URL_GET_ALL_PARAM = SERVER_ROOT + "game/getAllParam"; // 获取游戏配置表内容

    /****************************************** fcm推送相关的内容 ***********************************************/
    public static final String URL_FCM_PUSH = SERVER_ROOT + "push/addFcm"; // fcm推送

    /**
     * Used by PlanNet.delPush with an ids body, while URL_FCM_PUSH is used by
     * PlanNet.sendFCMMessage.
     */
    public static final String URL_DEL_PUSH = SERVER_ROOT + "push/rmFcm"; // 删除推送

    public static final String URL_UPLOAD_FCM_TOKEN = SERVER_ROOT + "push/fcmUploadToken"; // 上传fcm的token

    /**
     * 用来标识不用版本的服务器接口
     */
    private static final String ACCOUNT_CONTROL = "user/";
    /**
     * These prefixes repeat path segments that are written out in full in the URLs above, such as
     * bigbear/ in URL_GET_PACKS_LIST. Changing a prefix here does not change those URLs.
     */
    private static final String BIG_BEAR_CONTROL = "bigbear/";
    private static final String COMMON_RANK_SCRIPT = "ranks/";
    private static final String COMMON_PVP_RANK_SCRIPT = "commonpvp/";

    // 获取开关的标志, 即服务器域名的第一段（含点）
    public static final String getFlag()
    {
        int firstIndex = SERVER_ROOT.indexOf("//") + "//".length();
        int lastIndex = SERVER_ROOT.indexOf(".") + 1;
        return SERVER_ROOT.substring(firstIndex, lastIndex);
    }
}
