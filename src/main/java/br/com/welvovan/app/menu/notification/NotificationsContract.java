/*
 * Declares the two roles of the notifications list screen: a view whose setup steps the fragment
 * runs while building its layout, and a listener for opening one notification.
 */
package br.com.welvovan.app.menu.notification;

import android.app.Activity;
import android.content.Intent;

import br.com.welvovan.app.repository.models.Notification;

import java.util.List;

public interface NotificationsContract {

	interface View {
		void setProgressDialog();

		List<Notification> loadNotifications();

		void setListener();

		void initializeVariables(android.view.View view);

		void setTypeFaces();

		void loadContent();

		void showError(final String message);
	}

	interface UserActionsListener {
		void openNotification(Activity activity, Intent intent);
	}
}
