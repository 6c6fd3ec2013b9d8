/*
 * Shows one notification's text, party name and title, with one action button whose label and
 * target depend on the notification type. The notification arrives as a serializable argument;
 * onCreateView binds the views, routes both button clicks to this fragment and fills the text. The
 * back button and a system back press both return to a new list screen and turn the navigation
 * drawer on. The action button opens the event for the notification's partyId or, for vouchers,
 * the wallet, and turns the drawer off. Every screen change goes through the main navigation
 * activity taken from the application object.
 */
package br.com.welvovan.app.menu.notification.notificationdetails;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.event.EventFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.menu.notification.NotificationsFragment;
import br.com.welvovan.app.menu.wallet.WalletFragment;
import br.com.welvovan.app.repository.models.Notification;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class NotificationsDetailsFragment extends Fragment implements NotificationsDetailsContract.View, android.view.View.OnClickListener, IBackButtonListener {

    private AppCompatImageButton goBackButton;
    private MainNavigationActivity mainNavigationActivity;
    private Notification notification;
    private AppCompatTextView notificationContent;
    private AppCompatTextView notificationTitle;
    private AppCompatTextView notificationType;
    private AppCompatButton notificationActionButton;
    private Typeface interUIBlack;
    private Typeface interUIBold;
    private Typeface interUIMedium;
    private Typeface interUIRegular;

    public NotificationsDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment NotificationsDetailsFragment.
     */
    public static NotificationsDetailsFragment newInstance() {
        NotificationsDetailsFragment fragment = new NotificationsDetailsFragment();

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
        // Retained across configuration changes; onCreateView still runs again and rebinds every
        // view field.
        this.setRetainInstance(true);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_notification_details, container, false);
        // setListener and loadContent use the views and notification assigned here, so
        // initializeVariables must run first.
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
    public void setListener() {
        // Both buttons share this fragment as listener, and onClick tells them apart by view id.
        goBackButton.setOnClickListener(this);
        notificationActionButton.setOnClickListener(this);
    }

    @Override
    public void initializeVariables(android.view.View view) {
        Fabric.with(getContext(), new Crashlytics());
        goBackButton = (AppCompatImageButton) view.findViewById(R.id.btn_go_back);
        // Fonts and mainNavigationActivity are set only while attached to an activity; if detached
        // they stay null, and the click and back handlers use mainNavigationActivity.
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");
            interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
            // The main navigation is the application's, so the screen also opens under
            // NotificationsDetailsActivity.
            mainNavigationActivity = ((OnniApplication) getActivity().getApplicationContext()).getMainNavigationActivity();
        }
        // Without arguments notification becomes null; loadContent and the action button both read
        // its type, so callers must pass it under the "notification" key as
        // NotificationsDetailsActivity does.
        notification =  (getArguments() != null) ? (Notification) getArguments().getSerializable("notification") : null;
        notificationActionButton = view.findViewById(R.id.btn_notification_action);
        notificationContent = view.findViewById(R.id.notification_content);
        notificationTitle = view.findViewById(R.id.notification_title);
        notificationType = view.findViewById(R.id.notification_type);
    }

    @Override
    public void setTypeFaces() {
    }

    @Override
    public void loadContent() {
        // Only VOUCHER gets the wallet label; PROMOTION and any unlisted type get the buy-ticket
        // label. The type must not be null, because a switch on a null string throws
        // NullPointerException.
        switch (notification.type) {
            case "PROMOTION":
                notificationActionButton.setText(R.string.buy_ticket);
                break;
            case "VOUCHER":
                notificationActionButton.setText(R.string.go_to_wallet);
                break;
            default:
                notificationActionButton.setText(R.string.buy_ticket);
                break;
        }
        notificationContent.setText(notification.text);
        // notificationTitle shows partyName while notificationType shows the title field; the
        // pairing follows the view ids, not matching names.
        notificationTitle.setText(notification.partyName);
        notificationType.setText(notification.title);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(android.view.View view) {
        // Clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.btn_go_back:
                // Going back builds a new list fragment, which reads notifications from
                // StateManager again, and turns the drawer back on.
                mainNavigationActivity.changeFragment(new NotificationsFragment());
                mainNavigationActivity.enableNavigationDrawer(true);
                break;
            case R.id.btn_notification_action:
                // Matches loadContent's labels: VOUCHER opens the wallet, and every other type
                // opens an EventFragment with partyId passed as "eventId"; each of these targets
                // turns the drawer off.
                switch (notification.type) {
                    case "PROMOTION":
                        EventFragment eventFragment = new EventFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("eventId", notification.partyId);
                        eventFragment.setArguments(bundle);
                        mainNavigationActivity.changeFragment(eventFragment);
                        mainNavigationActivity.enableNavigationDrawer(false);
                        break;
                    case "VOUCHER":
                        mainNavigationActivity.changeFragment(new WalletFragment());
                        mainNavigationActivity.enableNavigationDrawer(false);
                        break;
                    default:
                        // For example, a type of "NEWS" with partyId "42" lands here and opens
                        // event "42", just as PROMOTION would.
                        EventFragment eventFragmentDefault = new EventFragment();
                        Bundle bundleDefault = new Bundle();
                        bundleDefault.putString("eventId", notification.partyId);
                        eventFragmentDefault.setArguments(bundleDefault);
                        mainNavigationActivity.changeFragment(eventFragmentDefault);
                        mainNavigationActivity.enableNavigationDrawer(false);
                        break;
                }
                break;
        }

    }

    @Override
    public void OnBackPressed() {
        // Same result as the back button in onClick, so both ways out of the screen behave alike.
        mainNavigationActivity.changeFragment(new NotificationsFragment());
        mainNavigationActivity.enableNavigationDrawer(true);
    }
}
