// Stand-in for AdColony: an ad zone.
package com.adcolony.sdk;

public class AdColonyZone {
}
