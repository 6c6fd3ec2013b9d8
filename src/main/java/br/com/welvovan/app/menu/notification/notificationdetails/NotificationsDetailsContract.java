/*
 * Declares the setup steps the details fragment runs while building its layout, and a listener for
 * navigating onward from one notification.
 */
package br.com.welvovan.app.menu.notification.notificationdetails;

import android.app.Activity;
import android.content.Intent;

public interface NotificationsDetailsContract {

	interface View {
		void setProgressDialog();

		void setListener();

		void initializeVariables(android.view.View view);

		void setTypeFaces();

		void loadContent();

		void showError(final String message);
	}

	interface UserActionsListener {
		void goTo(Activity context, Intent intent);
	}
}
