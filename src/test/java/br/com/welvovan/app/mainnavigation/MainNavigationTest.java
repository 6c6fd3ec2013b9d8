/*
 * Checks MainNavigationActivity's routing: back from the payment-methods screen returns home
 * without finishing, and a guest who picks any of four user-only entries is sent to the login
 * screen while home stays shown.
 */
package br.com.welvovan.app.mainnavigation;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.welvovan.app.BackendTest;
import br.com.welvovan.app.R;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.login.LoginActivity;
import br.com.welvovan.app.menu.payment.paymentmethods.PaymentMethodsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MainNavigationTest extends BackendTest {

    /**
     * The screen currently placed in content_frame, the container the menu entries swap.
     */
    private static Fragment shown(MainNavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void backGoesToTheShownFragment() throws Exception {
        logIn("ana@example.com");
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        activity.findViewById(R.id.nav_payment_methods).performClick();
        await(() -> shown(activity) instanceof PaymentMethodsFragment);
        activity.onBackPressed(); // PaymentMethodsFragment's back leads home
        await(() -> shown(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGuestPickingAScreenThatNeedsAUserGoesToLogIn() throws Exception {
        // No user means the activity runs as a guest session.
        app().setUser(null);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        for (int id : new int[]{R.id.nav_wallet, R.id.nav_notifications, R.id.nav_payment_methods, R.id.ll_profile_infos}) {
            activity.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each click must start its
            // own login.
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        await(() -> shown(activity) instanceof HomeFragment);
    }
}
