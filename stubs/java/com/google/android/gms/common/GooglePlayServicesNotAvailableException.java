// Stand-in for Google Play services (common).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
