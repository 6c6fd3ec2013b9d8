/*
 * Collects and validates a CPF before completing a purchase. onCreateView reads the buyer and
 * event arguments, binds views, fonts and application-held services, then wires click handlers and
 * an input mask. Tapping finish validates the text; on success it hides the keyboard, stores the
 * digits-only number on the logged user and passes everything, including the purchase video and
 * feedback views, to the presenter's updateUser. The feedback buttons and the back press navigate
 * through the main navigation activity, and onPause cancels a live subscription.
 */
package br.com.welvovan.app.profile.askforcpf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import br.com.welvovan.app.R;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.menu.wallet.WalletFragment;
import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.MaskWatcher;
import br.com.welvovan.app.utils.classes.Validator;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import rx.Subscription;

public class AskForCpfFragment extends Fragment implements AskForCpfContract.View, View.OnClickListener, IBackButtonListener {

	/**
	 * A new presenter is created on every view creation in initializeVariables.
	 */
	private AskForCpfContract.UserActionsListener mActionsListener;
	private AppCompatEditText cpf;
	private AppCompatButton closeBuyingFeedbackButton;
	private AppCompatButton finishShopButton;
	private AppCompatButton goToWalletButton;
	private AppCompatButton tryAgainButton;
	private AppCompatImageView cpfInfo;
	private AppCompatTextView buyingFeedback;
	private AppCompatTextView cpfDescription;
	private AppCompatTextView cpfError;
	private AppCompatTextView cpfNumber;
	private AppCompatTextView n_cpf;
	private Buyer buyer;
	private Event event;
	private RelativeLayout buyingFeedbackContainer;
	private RelativeLayout buyingVideoContainer;
	private Typeface interUIBlack;
	private Typeface interUIBold;
	private Typeface interUIRegular;
	private User user;
	private VideoView buyingFeedbackVideo;
	private VideoView buyingVideo;
	/**
	 * Navigation host taken from the application; every screen change in onClick and OnBackPressed
	 * goes through it.
	 */
	private MainNavigationActivity mainNavigationActivity;
	private NetworkService service;
	/**
	 * Passed to the presenter with each updateUser call; onPause cancels it while it is still
	 * active.
	 */
	private Subscription subscription;

	public static AskForCpfFragment newInstance() {
		return new AskForCpfFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retained across configuration changes, so buyer, event and user survive while the views
		// are bound again.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		android.view.View view = inflater.inflate(R.layout.fragment_ask_for_cpf, container, false);
		// initializeVariables must run first: setTypeFaces and setListener dereference the views
		// it binds, and setTypeFaces also registers the wallet button's click.
		initializeVariables(view);
		setTypeFaces();
		setListener();
		loadContent();
		return view;
	}

	@Override
	public void initializeVariables(android.view.View view) {

		// Arguments come from AskForCpfActivity under the keys buyer and event. Without them both
		// stay null and are passed on as null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			buyer = (Buyer) bundle.getSerializable("buyer");
			event = (Event) bundle.getSerializable("event");
		}
		buyingFeedback = (AppCompatTextView) view.findViewById(R.id.buying_feedback);
		buyingFeedbackContainer = (RelativeLayout) view.findViewById(R.id.buying_feedback_container);
		buyingFeedbackVideo = (VideoView) view.findViewById(R.id.buying_feedback_video);
		buyingVideo = (VideoView) view.findViewById(R.id.buying_video);
		buyingVideoContainer = (RelativeLayout) view.findViewById(R.id.buying_video_container);
		closeBuyingFeedbackButton = (AppCompatButton) view.findViewById(R.id.btn_close_buying_feedback);
		cpfDescription = (AppCompatTextView) view.findViewById(R.id.tv_cpf_description);
		cpf = (AppCompatEditText) view.findViewById(R.id.et_cpf);
		cpfError = (AppCompatTextView) view.findViewById(R.id.cpf_error);
		cpfInfo = (AppCompatImageView) view.findViewById(R.id.cpf_info);
		cpfNumber = (AppCompatTextView) view.findViewById(R.id.tv_cpf_number);
		finishShopButton = (AppCompatButton) view.findViewById(R.id.btn_finish_shop);
		goToWalletButton = (AppCompatButton) view.findViewById(R.id.btn_go_to_wallet);
		n_cpf = (AppCompatTextView) view.findViewById(R.id.n_cpf);
		// Fonts, navigation host, network service and logged user all depend on an attached
		// activity; otherwise they remain null.
		if (getActivity() != null) {
			interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
			interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
			interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
			mainNavigationActivity = ((OnniApplication) getActivity().getApplicationContext()).getMainNavigationActivity();
			service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();
			user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
		}
		Fabric.with(getContext(), new Crashlytics());
		mActionsListener = new AskForCpfPresenter();
		tryAgainButton = (AppCompatButton) view.findViewById(R.id.btn_try_again);
	}

	@Override
	public void setListener() {

		// Wires three buttons to onClick; the wallet button is registered in setTypeFaces instead.
		closeBuyingFeedbackButton.setOnClickListener(this);
		// Input uses the 3.3.3-2 mask, eleven digit slots in all. The separators are removed again
		// before the number is stored on the user.
		cpf.addTextChangedListener(new MaskWatcher("###.###.###-##"));
		finishShopButton.setOnClickListener(this);
		tryAgainButton.setOnClickListener(this);
	}

	@Override
	public void setTypeFaces() {

		cpfNumber.setTypeface(interUIBold);
		cpfDescription.setTypeface(interUIRegular);
		cpf.setTypeface(interUIRegular);
		finishShopButton.setTypeface(interUIBlack);
		// Registers the wallet button with onClick, the only place this fragment does so.
		goToWalletButton.setOnClickListener(this);
		n_cpf.setTypeface(interUIBold);
	}

	@Override
	public void loadContent() {}

	@Override
	public void onClick(android.view.View v) {

		switch (v.getId()) {
			// Leaves the purchase feedback for a new HomeFragment and re-enables the navigation
			// drawer.
			case R.id.btn_close_buying_feedback:
				HomeFragment homeFragment = new HomeFragment();
				mainNavigationActivity.changeFragment(homeFragment);
				mainNavigationActivity.enableNavigationDrawer(true);
				break;
			case R.id.btn_try_again:
				// Hides the feedback overlay and re-runs the finish path, so validation and
				// updateUser run again on the current CPF text.
				buyingFeedbackContainer.setVisibility(android.view.View.GONE);
				finishShopButton.performClick();
				break;
			case R.id.btn_finish_shop:
				// An invalid CPF shows the error text and info icon and makes no request; a valid
				// one hides both first.
				if (!Validator.isValidCpf(cpf.getText().toString())) {
					cpfError.setVisibility(android.view.View.VISIBLE);
					cpfInfo.setVisibility(android.view.View.VISIBLE);
				} else {
					cpfError.setVisibility(android.view.View.GONE);
					cpfInfo.setVisibility(android.view.View.GONE);
					FragmentActivity activity = getActivity();
					assert activity != null;
					// The keyboard is hidden only when some view holds focus, since the window
					// token comes from that view.
					android.view.View focus = activity.getCurrentFocus();
					if (focus != null) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						assert imm != null;
						imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
					}

					// Stores digits only, so "123.456.789-00" becomes "12345678900".
					user.setDocumentNumber(cpf.getText().toString().replace(".", "").replace("-", ""));
					// Hands the presenter the user with the new number, the buyer, the event and
					// all purchase video and feedback views it may update.
					mActionsListener.updateUser(getActivity(), service, subscription, user, buyer, buyingVideoContainer, buyingVideo,
							buyingFeedbackContainer, buyingFeedbackVideo, buyingFeedback, tryAgainButton, closeBuyingFeedbackButton, goToWalletButton, finishShopButton, event);
				}
				break;
			case R.id.btn_go_to_wallet:
				// Opens a new WalletFragment and re-enables the drawer, like the close-feedback
				// case but leading to the wallet.
				WalletFragment walletFragment = new WalletFragment();
				mainNavigationActivity.changeFragment(walletFragment);
				mainNavigationActivity.enableNavigationDrawer(true);
				break;
		}
	}

	@Override
	public void onPause() {

		// Cancels only a subscription that is held and still active, so a paused fragment stops
		// receiving its results.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		super.onPause();
	}

	@Override
	public void OnBackPressed() {
		assert getActivity() != null;
		// Back press replaces this screen with a new HomeFragment and re-enables the drawer.
		mainNavigationActivity.changeFragment(new HomeFragment());
		mainNavigationActivity.enableNavigationDrawer(true);
	}

	@Override
	public void setProgressDialog() {

	}

	@Override
	public void showError() {

	}
}
