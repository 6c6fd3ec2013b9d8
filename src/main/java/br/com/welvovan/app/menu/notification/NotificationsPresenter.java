/*
 * Implements the list screen's listener; the fragment creates one during view setup, and
 * openNotification performs no action.
 */
package br.com.welvovan.app.menu.notification;

import android.app.Activity;
import android.content.Intent;

public class NotificationsPresenter implements NotificationsContract.UserActionsListener {

	public NotificationsPresenter() {
		// Required empty public constructor
	}

	@Override
	public void openNotification(Activity context, Intent intent) {

	}
}
