package com.games.gp.sdks.account;

/**
 * Data the game hands to an activity page through SDKGetterInf.GetActivityNeedData.
 */
public class ActivityData {
}
