/*
 * Shows the stored notifications in a scrolling list, or leaves the empty-state container as
 * inflated when there are none. While building its layout the fragment runs the contract's setup
 * steps in order. First it finds views, loads fonts, and takes the navigation activity, network
 * service and logged user from the application object. Then it logs a viewed event for that user
 * and fills the list from notifications already held by StateManager. A back press hands control
 * to the main navigation activity, which swaps in the home screen.
 */
package br.com.welvovan.app.menu.notification;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.adapters.NotificationsAdapter;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.Notification;
import br.com.welvovan.app.repository.models.Notifications;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FirebaseAnalytics;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class NotificationsFragment extends Fragment implements NotificationsContract.View, IBackButtonListener {

	private MainNavigationActivity mainNavigationActivity;
	private Subscription subscription;
	private Typeface interUIBlack;
	private Typeface interUIBold;
	private Typeface interUIMedium;
	private Typeface interUIRegular;
	private RecyclerView notificationsList;
	private NotificationsAdapter notificationsAdapter;
	private NetworkService service;
	private Notifications notifications;
	private LinearLayout empty_state;
	private User user;

	private NotificationsContract.UserActionsListener mActionsListener;

	public NotificationsFragment() {
		// Required empty public constructor
	}

	/**
	 * Factory method that creates a new instance of this fragment.
	 *
	 * @return A new instance of fragment NotificationsFragment.
	 */
	public static NotificationsFragment newInstance() {
		NotificationsFragment fragment = new NotificationsFragment();

		return fragment;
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
		// Retaining the instance keeps these fields across a configuration change instead of
		// creating a new fragment object.
		this.setRetainInstance(true);
	}

	@Nullable
	@Override
	public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
						  Bundle savedInstanceState) {
		android.view.View view = inflater.inflate(R.layout.fragment_notifications, container, false);
		// The order matters: loadContent reads the user, notifications and views that
		// initializeVariables assigns, so setup must run before it.
		initializeVariables(view);
		setTypeFaces();
		setListener();
		loadContent();

		return view;
	}

	@Override
	public void setProgressDialog() {

	}

	@Override
	public List<Notification> loadNotifications() {

		// Returns a new empty list on each call; the rows actually shown come from StateManager in
		// loadContent.
		List<Notification> listNotifications = new ArrayList<>();

		return listNotifications;
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initializeVariables(android.view.View view) {
		empty_state = (LinearLayout) view.findViewById(R.id.empty_state_container);
		Fabric.with(getContext(), new Crashlytics());
		// Fonts and the application-held objects are read only while attached to an activity;
		// otherwise these fields stay null.
		if (getActivity() != null) {
			interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
			interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
			interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");
			interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
			mainNavigationActivity = ((OnniApplication) getActivity().getApplicationContext()).getMainNavigationActivity();
			service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();
			user = ((OnniApplication) getActivity().getApplicationContext()).getLoggedUser();
		}
		mActionsListener = new NotificationsPresenter();
		// Notifications are taken once from the shared StateManager instance rather than requested
		// over the network here.
		notifications = StateManager.instance.getNotifications();
		notificationsList = (RecyclerView)view.findViewById(R.id.notifications_recycler_view);
	}

	@Override
	public void setTypeFaces() {

	}

	@Override
	public void loadContent() {

		Bundle params = new Bundle();
		// The logged user's Email and CustomerId go with the notifications_viewed event each time
		// the view is built.
		params.putString("Email", user.getMail());
		params.putString("CustomerId", user.getId());
		FirebaseAnalytics.log(getActivity(), FirebaseAnalytics.firebaseAnalyticsEvents.notifications_viewed.toString(), params);
		// Only a non-null, non-empty collection hides the empty-state container and attaches an
		// adapter; with null or zero entries the layout keeps its inflated state and the list gets
		// no adapter.
		if(notifications != null && notifications.getNotifications().size() > 0) {
			empty_state.setVisibility(android.view.View.GONE);
			// The adapter receives the collection's values, so rows follow that collection's
			// iteration order.
			notificationsAdapter = new NotificationsAdapter(getActivity(), notifications.getNotifications().values());
			notificationsList.setLayoutManager(new LinearLayoutManager(getContext()));
			notificationsList.setAdapter(notificationsAdapter);
		}
	}

	@Override
	public void showError(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPause() {
		// Only a live subscription is cancelled, so a second pause or a missing subscription does
		// nothing.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}

		super.onPause();
	}

	@Override
    public void OnBackPressed() {
        // A new HomeFragment is created on each back press rather than reusing an earlier one.
        mainNavigationActivity.changeFragment(new HomeFragment());
    }
}
