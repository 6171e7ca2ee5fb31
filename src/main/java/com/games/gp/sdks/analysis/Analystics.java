/*
 * Forwards analytics events to FirebaseAnalystics; sendStreamEvent can limit an event to a
 * player's first game by checking the game count kept by DataCenter.
 */
package com.games.gp.sdks.analysis;

import com.games.gp.sdks.ad.util.DataCenter;

public class Analystics{
	private static Analystics Instance = new Analystics();

    private Analystics() {
    }

	public static void Send(String category,String action,String label){
	}

	public static void sendStreamEvent(String eventName, String param, int isFirstGame) {
		// With isFirstGame equal to 1 the event is sent only while DataCenter.isFirstGame is true
		// (stored count 0 or 1); any other value sends it every time.
		if (isFirstGame == 1) {
			if (DataCenter.isFirstGame()) {
				FirebaseAnalystics.Send(eventName, param);
			}
		} else {
			FirebaseAnalystics.Send(eventName, param);
		}
	}

	public static void sendViewCharges(String ccy, String stockValue) {
		FirebaseAnalystics.sendViewCharges(ccy, stockValue);
	}

	public static void sendCallCharge(String ccy, String stockValue) {
		FirebaseAnalystics.sendCallCharge(ccy, stockValue);
	}

	public static void sendChargeSuccess(String ccy, String stockValue) {
		FirebaseAnalystics.sendChargeSuccess(ccy, stockValue);
	}

	public static void SendCampaignLog(String param) {
	}
}
