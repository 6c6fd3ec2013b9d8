package br.com.welvovan.app.profile.editpassword;

import android.app.Activity;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

/**
 * Contract between the change-password screen and its presenter. The password rules are sign-up's
 * (SingUpContract.UserActionsListener), so they are not repeated here.
 */
public interface PasswordContract {

    /**
     * Implemented by PasswordFragment.
     */
    interface View {

        /**
         * Called from onCreateView with the inflated layout, before setListener, which needs the
         * buttons found here.
         */
        void initializeVariables(android.view.View view);

        void setListener();
    }

    interface UserActionsListener {

        /**
         * Sends the user with the new password through editUser; finishes the activity on success,
         * shows a toast on error.
         */
        void savePassword(Activity activity, NetworkService service, User user, String password);
    }
}
