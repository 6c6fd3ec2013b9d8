/*
 * Declares the wallet screen's two sides. One is a view that binds widgets, loads and shows
 * vouchers, toggles a loading state and registers broadcast receivers. The other handles user
 * actions: voucher actions, QR code display, navigation and height animations.
 */
package br.com.welvovan.app.menu.wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import br.com.welvovan.app.repository.models.Event;

import java.util.List;

public interface WalletContract {

    interface View {

        void setTypeface();

        void initializeVariables(android.view.View v);

        void loadWallet();

        void registerObserver(BroadcastReceiver bcr, final Activity context);

        void removeObserver(BroadcastReceiver bcr, final Activity context);

        void setListeners();

        List<Event> loadWalletItems();

        void loadContent();

        void setLoadingView(boolean isLoading);

        void showError();
    }

    /**
     * WalletFragment implements View and hands only goTo to an implementation of this listener.
     */
    interface UserActionsListener {
        void openVoucher();

        void closeVoucher();

        void shareVoucher();

        void showQrCodes(RelativeLayout relativeLayout, Animation slideUpQrCode);

        void goTo(Context context, Intent intent);

        void collapse(android.view.View v);

        void expand(android.view.View v);
    }
}
