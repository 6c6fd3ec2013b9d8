package br.com.welvovan.app.settings;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Sends the app's events to Facebook through its AppEventsLogger.
 */
public class FacebookAnalytics {

    /**
     * Constant names are kept exactly as they are spelled.
     */
    public enum facebookAnalyticsEvents {
        AccountUpdated, BannerClicked, Checkout, ClubClickedParty, ClubFollowed, ClubUnfollowed, ClubViewed,
        HowToGo, PartyViewed, PurchaseError, PurchaseSuccess, QuickAccesCheckout, QuickAccesOpened,
        SignupCompleted, SignupUpdated, WalletViewed
    }

    /**
     * Logs the event with its parameters (may be null); a null context (a screen already gone)
     * logs nothing.
     */
    public static void log(Context context, String event, Bundle params) {
        if (context != null) {
            // A new logger per call. The SDK must already be initialised, which OnniApplication
            // does in onCreate.
            AppEventsLogger.newLogger(context).logEvent(event, params);
        }
    }
}
