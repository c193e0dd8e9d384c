/*
 * Stand-in for the app-indexing Action of Google Play services, which no registry serves. It only
 * holds what downloadProses hands it; no indexing service is reached.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    final String type;
    final String name;

    private Action(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name);
    }
}
