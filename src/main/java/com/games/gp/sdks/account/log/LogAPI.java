/*
 * Exposes static entry points that hand game log work to the LogBiz singleton: initialising a log
 * type, sending it, and a long run of setters that pass death, consume, charge and page fields
 * one-to-one to LogBiz. Only the send methods catch exceptions, while init and the setters let
 * LogBiz failures reach the caller. sendPageLogT works differently: it uploads its data string
 * directly through PlaneBiz on a new thread, gated by the per-type flags in Constants.arrLogInit.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.PlaneBiz;

public class LogAPI {

	/**
	 * Passes the type straight to LogBiz.initLog with no try/catch, so an exception there
	 * propagates to the caller.
	 */
	public static void initLogT(int logType) {
		Logger.i("initLogT : logType = " + logType);
		LogBiz.getInstance().initLog(logType);
	}

	/**
	 * Any exception from LogBiz is printed and swallowed, so the caller cannot tell a failed send
	 * from a good one; the log line labels this call sendLogT.
	 */
	public static void sendLog(int logType) {
		Logger.i("sendLogT : logType = " + logType);
		try {
			LogBiz.getInstance().sendLog(logType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as sendLog, but also hands the callback name to LogBiz's two-argument sendLog, with the
	 * same print-and-swallow handling.
	 */
	public static void sendLogT(int logType, String callback) {
		Logger.i("sendLogT : logType = " + logType + "callback = " + callback);
		try {
			LogBiz.getInstance().sendLog(logType, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 仅当该类型的log已初始化时才在后台线程上报页面log
	public static void sendPageLogT(int logType, final String data,
			final String callback) {
		Logger.i("sendLogT : logType = " + logType + "  data= + " + data
				+ "  callback = " + callback);
		try {
			// Log types are 1-based here: logType 1 reads arrLogInit[0]. A null array skips the
			// upload. A logType of 0, a negative value or one past the array length throws
			// ArrayIndexOutOfBoundsException, which the outer catch only prints, so nothing is
			// sent.
			if (Constants.arrLogInit != null
					&& Constants.arrLogInit[logType - 1] == 1) {
				// The upload runs on a fresh thread, so this method returns before it finishes,
				// and each call starts its own thread with no ordering between them.
				new Thread() {
					@Override
					public void run() {
						try {
							Logger.i("new page log ----> " + data);
							// The token is read when the thread runs, not when sendPageLogT was
							// called, and is passed with the raw data string to
							// PlaneBiz.addRechargeLog; failures here are only printed.
							String token = GPSDK.getToken();
							PlaneBiz.getInstance()
									.addRechargeLog(token, data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and each setter below forward one value to the matching LogBiz setter without a
	 * try/catch; setDeathRoadName maps to LogBiz.setDeadRoadName.
	 */
	public static void setDeathScore(int score) {
		LogBiz.getInstance().setDeathScore(score);
	}

	public static void setDeathDistance(int distance) {
		LogBiz.getInstance().setDeathDistance(distance);
	}

	public static void setDeathRoadName(int deadRoadName) {
		LogBiz.getInstance().setDeadRoadName(deadRoadName);
	}

	public static void setDeathRevieveCount(int revieveCount) {
		LogBiz.getInstance().setDeathRevieveCount(revieveCount);
	}

	public static void setDeathItemCosts(String itemCosts) {
		LogBiz.getInstance().setDeathItemCosts(itemCosts);
	}

	public static void setDeathDiamondNum(int diamondNum) {
		LogBiz.getInstance().setDeathDiamondNum(diamondNum);
	}

	public static void setDeathResult(int result) {
		LogBiz.getInstance().setDeathResult(result);
	}

	public static void setDeathItems(String items) {
		LogBiz.getInstance().setDeathItems(items);
	}

	public static void setDeathGameStar(int gameStar) {
		LogBiz.getInstance().setDeathGameStar(gameStar);
	}

	public static void setDeathCoinCollection(int coinCollection) {
		LogBiz.getInstance().setDeathCoinCollection(coinCollection);
	}

	public static void setDeathGameTime(int gameTime) {
		LogBiz.getInstance().setDeathGameTime(gameTime);
	}

	public static void setDeathPath(int path) {
		LogBiz.getInstance().setDeathPath(path);
	}

	public static void setDeathHeroId(String heroId) {
		LogBiz.getInstance().setDeathHeroId(heroId);
	}

	public static void setConsumeItemId(int itemId) {
		LogBiz.getInstance().setConsumeItemId(itemId);
	}

	public static void setConsumeDistance(int distance) {
		LogBiz.getInstance().setConsumeDistance(distance);
	}

	public static void setConsumeMaxLevel(int maxLevel) {
		LogBiz.getInstance().setConsumeMaxLevel(maxLevel);
	}

	public static void setConsumeCardNum(int cardNum) {
		LogBiz.getInstance().setConsumeCardNum(cardNum);
	}

	public static void setConsumeDiamondNum(int diamondNum) {
		LogBiz.getInstance().setConsumeDiamondNum(diamondNum);
	}

	public static void setConsumePath(int path) {
		LogBiz.getInstance().setConsumePath(path);
	}

	public static void setConsumeHeroId(String heroId) {
		LogBiz.getInstance().setConsumeHeroId(heroId);
	}

	public static void setChargeMoney(float money) {
		LogBiz.getInstance().setChargeMoney(money);
	}

	public static void setChargeMaxLevel(int maxLevel) {
		LogBiz.getInstance().setChargeMaxLevel(maxLevel);
	}

	public static void setChargeId(int chargeId) {
		LogBiz.getInstance().setChargeId(chargeId);
	}

	public static void setChargeLevel(int level) {
		LogBiz.getInstance().setChargeLevel(level);
	}

	public static void setChargePath(int path) {
		LogBiz.getInstance().setChargePath(path);
	}

	public static void setChargeHeroId(String heroId) {
		LogBiz.getInstance().setChargeHeroId(heroId);
	}

	public static void setChargeParam(String param) {
		LogBiz.getInstance().setChargeParam(param);
	}

	public static void setChargeParam2(String param2) {
		LogBiz.getInstance().setChargeParam2(param2);
	}

	public static void setConsumeParam(String param) {
		LogBiz.getInstance().setConsumeParam(param);
	}

	public static void setConsumeParam2(String param2) {
		LogBiz.getInstance().setConsumeParam2(param2);
	}

	public static void setDeathParam(String param) {
		LogBiz.getInstance().setDeathParam(param);
	}

	public static void setDeathParam2(String param2) {
		LogBiz.getInstance().setDeathParam2(param2);
	}

	/**
	 * The page setters only hand values to LogBiz; sendPageLogT does not read them and sends just
	 * its own data argument.
	 */
	public static void setPageType(int type) {
		LogBiz.getInstance().setPageType(type);
	}

	public static void setPageFrom(String from) {
		LogBiz.getInstance().setPageFrom(from);
	}

	public static void setPageTo(String To) {
		LogBiz.getInstance().setPageTo(To);
	}

	public static void setPageRemark(String remark) {
		LogBiz.getInstance().setPageRemark(remark);
	}

	public static void setPageParam(String param) {
		LogBiz.getInstance().setPageParam(param);
	}

	public static void setPageParam2(String param2) {
		LogBiz.getInstance().setPageParam2(param2);
	}

}
