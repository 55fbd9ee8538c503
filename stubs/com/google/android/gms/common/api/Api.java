// Stand-in for Google Play services' Api token (the value passed to GoogleApiClient.Builder.addApi).
package com.google.android.gms.common.api;

public final class Api {
    public Api() {
    }
}
