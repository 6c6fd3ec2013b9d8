/*
 * Defines the contract between the CPF screen and its presenter. The view side mirrors the setup
 * steps that onCreateView runs in order, plus progress and error hooks. The listener side hands
 * the presenter the activity, network service, Rx subscription, logged user, buyer, event and
 * every purchase video, feedback text and button. The presenter therefore updates the screen
 * through those references rather than through view methods.
 */
package br.com.welvovan.app.profile.askforcpf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import rx.Subscription;

public interface AskForCpfContract {

	interface View {

		void initializeVariables(android.view.View view);

		void setTypeFaces();

		void loadContent();

		void setListener();

		void setProgressDialog();

		void showError();
	}

	interface UserActionsListener {

		/**
		 * Takes the same parameters as updateUser: the activity, service and subscription for the
		 * request, the user and buyer, the views and buttons of the purchase video and feedback
		 * overlay, and the event.
		 */
		void buy(Activity activity,
		         NetworkService service,
		         Subscription subscription,
		         User user,
		         Buyer buyer,
		         RelativeLayout buyingVideoContainer,
		         VideoView buyingVideo,
		         RelativeLayout buyingFeedbackContainer,
		         VideoView buyingFeedbackVideo,
		         AppCompatTextView buyingFeedback,
		         AppCompatButton tryAgainButton,
		         AppCompatButton closeBuyingFeedbackButton,
		         AppCompatButton goToWalletButton,
		         AppCompatButton finishShopButton,
		         Event event);

		/**
		 * The fragment calls this after the CPF passes validation, with the user already carrying
		 * the digits-only document number.
		 */
		void updateUser(Activity activity,
		                NetworkService service,
		                Subscription subscription,
		                User user,
		                Buyer buyer,
		                RelativeLayout buyingVideoContainer,
		                VideoView buyingVideo,
		                RelativeLayout buyingFeedbackContainer,
		                VideoView buyingFeedbackVideo,
		                AppCompatTextView buyingFeedback,
		                AppCompatButton tryAgainButton,
		                AppCompatButton closeBuyingFeedbackButton,
		                AppCompatButton goToWalletButton,
		                AppCompatButton finishShopButton,
		                Event event);

		/**
		 * Takes a context and a ready-made intent to navigate with.
		 */
		void goTo(Context context, Intent intent);
	}
}
