package br.com.welvovan.app.settings;

import android.content.Context;
import android.os.Bundle;

/**
 * Sends the app's events to Firebase Analytics.
 */
public class FirebaseAnalytics {

    /**
     * Lower-case names with underscores only, as Firebase event names allow.
     */
    public enum firebaseAnalyticsEvents {
        club_viewed, event_viewed, favorite_club, unfavorite_club, notifications_viewed, purchase_clicked,
        purchase_finished, purchase_error, purchase_success, updated_user, wallet_viewed
    }

    /**
     * Logs the event with its parameters (may be null); a null context (a screen already gone)
     * logs nothing.
     */
    public static void log(Context context, String event, Bundle params) {
        if (context != null) {
            // Fully qualified because this class has the same simple name.
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(event, params);
        }
    }
}
