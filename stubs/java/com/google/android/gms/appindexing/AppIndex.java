/*
 * Stand-in for the app-indexing entry point of Google Play services, which no registry serves.
 * start and end only log the action; no indexing service is reached.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Object API = new Object();
    public static final Api AppIndexApi = new Api();

    public static final class Api {
        public void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "stand-in - start " + action.type + " " + action.name);
        }

        public void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "stand-in - end " + action.type + " " + action.name);
        }
    }
}
