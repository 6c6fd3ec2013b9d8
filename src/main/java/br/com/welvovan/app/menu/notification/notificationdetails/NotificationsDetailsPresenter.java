/*
 * Implements the details navigation listener, but goTo performs no action; the fragment navigates
 * through the main navigation activity itself.
 */
package br.com.welvovan.app.menu.notification.notificationdetails;

import android.app.Activity;
import android.content.Intent;

public class NotificationsDetailsPresenter implements NotificationsDetailsContract.UserActionsListener {

	public NotificationsDetailsPresenter() {
		// Required empty public constructor
	}

	@Override
	public void goTo(Activity context, Intent intent) {

	}
}
