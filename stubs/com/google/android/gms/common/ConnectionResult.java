// Stand-in for Google Play services' ConnectionResult (no Play services host runs here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
