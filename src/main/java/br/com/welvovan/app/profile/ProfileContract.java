/*
 * Declares the profile screen's view setup callbacks and an empty user-action listener.
 */
package br.com.welvovan.app.profile;

public interface ProfileContract {

	interface View {

		void initializeVariables(android.view.View view);

		void setTypeFaces();

		void loadContent();

		void setProgressDialog();

		void showError();
	}

	interface UserActionsListener {

	}
}
