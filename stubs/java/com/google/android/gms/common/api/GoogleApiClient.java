/*
 * Stand-in for the Google Play services API client, which no registry serves. connect and
 * disconnect only log; no Google service is reached.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public class GoogleApiClient {
    public void connect() {
        Log.d("GoogleApiClient", "stand-in - connect");
    }

    public void disconnect() {
        Log.d("GoogleApiClient", "stand-in - disconnect");
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
