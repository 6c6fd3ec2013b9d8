/*
 * Shows one club's page: it reads the club id from the fragment arguments, fetches the club and
 * its active events through NetworkService, and fills the header, description, favorite button and
 * a horizontal event list. onCreateView runs initializeVariables, setTypeFaces, setListener and
 * loadContent in that order, because each later step reads the views and services that the first
 * step stores in fields. The club request's onNext stores the club and then starts the events
 * request, whose result decides which tabs exist. Picking a tab switches between the events and
 * about containers. Favorite toggling and map directions go to ClubPresenter, and both the
 * on-screen back button and system back swap in a new HomeFragment.
 */
package br.com.welvovan.app.club;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.adapters.EventsAdapter;
import br.com.welvovan.app.home.HomeFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.Club;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.FirebaseAnalytics;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;

public class ClubFragment extends Fragment implements
        ClubContract.View,
        View.OnClickListener,
        TabLayout.OnTabSelectedListener,
        NestedScrollView.OnScrollChangeListener, ExpandableTextView.OnExpandStateChangeListener, IBackButtonListener {

    private AppCompatButton howToGetThereButton;

    /**
     * Set to a new ClubPresenter in initializeVariables; onClick passes favorite and location
     * actions to it.
     */
    private ClubContract.UserActionsListener mActionsListener;

    private NetworkService service;

    private AppCompatTextView
            clubAddress,
            clubLocation,
            clubName,
            clubWorkingTime;

    private CircleImageView clubImage;

    private ExpandableTextView clubDescription;

    private Typeface interUIMedium, interUIBold, interUIBlack;

    /**
     * Read from the "clubId" argument and null when the fragment has no arguments; both the club
     * request and the events request send this id.
     */
    private String clubId;

    private LinearLayout
            aboutContainer,
            nextEventsContainer;

    private RecyclerView eventList;

    private AQuery aQuery;

    private TabLayout tabLayout;

    private AppCompatImageButton clubFavoriteButton, goBackButton;

    private AppCompatImageView clubBanner;

    private NestedScrollView nestedScrollView;

    private View bottomGradient;

    private AppCompatImageButton expandButton;

    private AppCompatImageView arrow;

    private Toolbar toolbar;

    /**
     * The application's logged user, read once in initializeVariables; its token authorizes each
     * request and its favorite club ids decide isFavorite.
     */
    private User user;

    private RelativeLayout loadingView;

    private MainNavigationActivity mainNavigationActivity;

    /**
     * Null until the club request delivers onNext; onClick checks it before sending a favorite
     * change.
     */
    private Club club;

    /**
     * Holds the latest request: the club request first, then the events request once the club
     * arrives; onPause unsubscribes whichever one is stored.
     */
    private Subscription subscription;

    public static ClubFragment newInstance() {
        return new ClubFragment();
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
        // Keeps this same fragment instance, and so fields such as club and subscription, across
        // configuration changes instead of creating a new one.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_club, container, false);
        // initializeVariables must run first, since the typefaces, listeners and loading steps
        // that follow read the fields it sets.
        initializeVariables(v);
        setTypeFaces();
        setListener();
        loadContent();
        return v;
    }


    @Override
    public boolean isFavorite() {
        // Scans the user's favorite club ids in order and compares each with club.id using equals;
        // a null list means not a favorite. For example, favorites ["a","b"] with club.id "b"
        // returns true on the second pass, and an empty list returns false.
        if (user.getFavoriteClubs() != null) {
            for (int i = 0; i < user.getFavoriteClubs().size(); i++) {
                if (user.getFavoriteClubs().get(i).equals(club.id)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void initializeVariables(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        arrow = view.findViewById(R.id.arrow);
        bottomGradient = view.findViewById(R.id.bottom_gradient_view);
        clubImage = view.findViewById(R.id.club_image);
        nextEventsContainer = view.findViewById(R.id.next_events_container);
        clubName = view.findViewById(R.id.club_name);
        // The club id comes from the arguments, not the view, so it is set even though it sits
        // among the view lookups.
        clubId = (getArguments() != null) ? getArguments().getString("clubId") : null;
        aboutContainer = view.findViewById(R.id.about_container);
        clubAddress = view.findViewById(R.id.club_address);
        clubBanner = view.findViewById(R.id.club_banner);
        clubDescription = view.findViewById(R.id.expand_text_view);
        clubLocation = view.findViewById(R.id.club_location);
        clubWorkingTime = view.findViewById(R.id.club_working_time);
        expandButton = view.findViewById(R.id.expand_collapse);
        // Starts Crashlytics crash reporting through Fabric with this fragment's context.
        Fabric.with(getContext(), new Crashlytics());
        goBackButton = view.findViewById(R.id.btn_go_back);
        // The favorite button is looked up inside the toolbar view rather than the fragment root.
        clubFavoriteButton = toolbar.findViewById(R.id.btn_favorite_club);
        howToGetThereButton = view.findViewById(R.id.btn_how_to_get_there);
        // AQuery, the font assets, the host cast, the network service and the user all need an
        // attached activity; without one these fields stay null.
        if (getActivity() != null) {
            aQuery = new AQuery(getActivity());
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");
            // The cast throws ClassCastException if the host is any activity other than
            // MainNavigationActivity.
            mainNavigationActivity = (MainNavigationActivity) getActivity();
            service = ((OnniApplication) getActivity().getApplication()).getNetworkService();
            user = ((OnniApplication) getActivity().getApplicationContext()).getLoggedUser();
        }
        loadingView = view.findViewById(R.id.loading_container);
        // A fresh presenter is made on each view creation; it has no fields, so replacing it loses
        // nothing.
        mActionsListener = new ClubPresenter();
        nestedScrollView = view.findViewById(R.id.nested_scroll_view);
        eventList = view.findViewById(R.id.recycler_events);
        tabLayout = view.findViewById(R.id.tabs);
    }

    @Override
    public void loadContent() {
        // Turns off the navigation drawer and shows the loading overlay; one of the request
        // callbacks, or the no-user branch, hides the overlay again.
        mainNavigationActivity.enableNavigationDrawer(false);
        mainNavigationActivity.paintStatusBar(Color.TRANSPARENT);
        setLoadingView(true);
        Window window = getActivity().getWindow();
        // On KitKat and later the translucent status flag is cleared; on Lollipop and later the
        // window is told to draw the status bar background, which is then painted black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //status bar color
            window.setStatusBarColor(Color.BLACK);
        }
        // Without a logged user no request is sent, and the overlay is hidden, leaving the page
        // empty.
        if (user != null) {
            subscription = service.getPreparedObservable(service.getAPI().getClub(
                    user.getToken(),
                    "YOUR_API_KEY",
                    clubId
            ), Club.class, true, false).subscribe(new Observer<Club>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Any failure to load the club leaves this page for a new HomeFragment.
                    mainNavigationActivity.changeFragment(HomeFragment.newInstance());
                    setLoadingView(false);
                }

                @Override
                public void onNext(Club club) {
                    // The same view is logged twice: a Facebook event with the club id and name,
                    // and a Firebase event that also carries the user's mail and id.
                    Bundle bundle = new Bundle();
                    bundle.putString("clubId", club.id);
                    bundle.putString("clubName", club.name);
                    FacebookAnalytics.log(getActivity(), FacebookAnalytics.facebookAnalyticsEvents.ClubViewed.toString(), bundle);
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString("Email", user.getMail());
                    firebaseBundle.putString("CustomerId", user.getId());
                    firebaseBundle.putString("ClubName", club.name);
                    firebaseBundle.putString("ClubId", club.id);
                    FirebaseAnalytics.log(getActivity(), FirebaseAnalytics.firebaseAnalyticsEvents.club_viewed.toString(), firebaseBundle);
                    // The club must be stored before isFavorite, loadDetails and later clicks run,
                    // because they all read this field.
                    ClubFragment.this.club = club;
                    // The button's starting drawable matches the user's current favorite list, so
                    // the first click is sent as an add or a remove to match.
                    if (isFavorite()) {
                        clubFavoriteButton
                                .setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_favorite));
                    } else {
                        clubFavoriteButton
                                .setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_not_favorite));
                    }
                    loadDetails();
                    loadEvents();
                    // The overlay is hidden here, whether or not the events request has answered
                    // yet.
                    setLoadingView(false);
                }
            });
        } else {
            setLoadingView(false);
        }
    }

    @Override
    public void loadDetails() {
        // The logo always comes from the club's own image file. The banner uses the background
        // image's file when the club has one, and the same logo otherwise.
        aQuery.id(clubImage).image(NetworkService.getClubImageFile(club.id));
        if (club.backgroundImage == null) {
            aQuery.id(clubBanner).image(NetworkService.getClubImageFile(club.id));
        } else {
            aQuery.id(clubBanner).image(NetworkService.getImageFile(club.backgroundImage.fileId));
        }
        // Address and location both show the street and number joined by a comma; for example,
        // street "Main St" and number "100" give "Main St, 100".
        clubAddress.setText(String.format("%s, %s", club.address.street, club.address.number));
        clubDescription.setText(club.description);
        clubName.setText(club.name);
        clubLocation.setText(String.format("%s, %s", club.address.street, club.address.number));
    }

    @Override
    public void loadEvents() {
        // Replaces subscription with the events request, so onPause cancels this request.
        subscription = service
                .getPreparedObservable(service.getAPI().getActivePartiesById(
                        user.getToken(),
                        "YOUR_API_KEY",
                        clubId), Event.class, true, false)
                .subscribe(new Observer<List<Event>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure only the error message is shown; setTabs is not called, so no
                        // tab is added.
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<Event> events) {
                        // Only a non-empty list gets a horizontal LinearLayoutManager and an
                        // EventsAdapter tagged "club"; a null or empty list leaves the
                        // RecyclerView without an adapter.
                        if (events != null && events.size() > 0) {
                            EventsAdapter eventsAdapter = new EventsAdapter(getActivity(),
                                    events,
                                    "club");
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                                    LinearLayoutManager.HORIZONTAL,
                                    false);
                            eventList.setLayoutManager(layoutManager);
                            eventList.setAdapter(eventsAdapter);
                        }
                        // Tabs are built on every delivery, even a null or empty list, so the
                        // About tab appears once the events request answers.
                        setTabs(events);
                    }
                });
    }


    @Override
    public void setListener() {
        // Must run after initializeVariables, since every view wired here is a field set there;
        // the tab listener is attached before setTabs adds any tab.
        clubDescription.setOnExpandStateChangeListener(this);
        clubFavoriteButton.setOnClickListener(this);
        goBackButton.setOnClickListener(this);
        howToGetThereButton.setOnClickListener(this);
        nestedScrollView.setOnScrollChangeListener(this);
        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void setLoadingView(boolean isLoading) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTabs(List<Event> eventList) {
        // An Events tab is added ahead of About only when there are events: with 3 events the tabs
        // are Events then About, and with none only About.
        if (eventList != null && eventList.size() > 0) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.events));
        }
        tabLayout.addTab(tabLayout.newTab().setText(R.string.about));
        // Unselected tab text uses the translucent white colour, and the selected tab uses plain
        // white.
        tabLayout.setTabTextColors(getResources().getColor(R.color.whiteWithOpacity40), Color.WHITE);
        // Walks the tab strip: the layout's first child holds one view group per tab, and each
        // TextView found inside a tab gets the bold face.
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = viewGroup.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup viewGroupTab = (ViewGroup) viewGroup.getChildAt(j);
            int tabChildsCount = viewGroupTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = viewGroupTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(interUIBold);
                }
            }
        }
    }

    @Override
    public void setTypeFaces() {
        clubName.setTypeface(interUIBlack);
        clubLocation.setTypeface(interUIMedium);
        clubWorkingTime.setTypeface(interUIBlack);
    }


    /**
     * This shows the events container. It runs when the Events tab is picked.
     */
    @Override
    public void showEvents() {
        nextEventsContainer.setVisibility(View.VISIBLE);
        aboutContainer.setVisibility(View.GONE);
    }

    @Override
    public void showAbout() {
        // Mirror of showEvents: hides the events container and shows the about container.
        nextEventsContainer.setVisibility(View.GONE);
        aboutContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The favorite request takes a list of ids, so each click wraps the single club id in a
        // new one-item list.
        List<String> selectedClub = new ArrayList<>();
        switch (v.getId()) {
            case R.id.btn_favorite_club: {
                // Ignored until the club has loaded; the current isFavorite result tells the
                // presenter whether to add or remove.
                if (club != null) {
                    selectedClub.add(club.id);
                    mActionsListener.makeFavoriteOrUnmakeFavorite(
                            service,
                            subscription,
                            getActivity(),
                            selectedClub,
                            isFavorite(),
                            clubFavoriteButton,
                            club.name
                    );
                }
            }
            break;

            case R.id.btn_go_back: {
                // A new HomeFragment is built and handed to the host activity each time.
                HomeFragment homeFragment = new HomeFragment();
                mainNavigationActivity.changeFragment(homeFragment);
            }
            break;

            case R.id.btn_how_to_get_there: {
                mActionsListener.goToLocation(club, getActivity());
            }
            break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs are told apart by their visible text, compared with the events and about strings; a
        // tab with no text or any other text changes nothing.
        if (tab.getText() != null && tab.getText().equals(getResources().getString(R.string.events))) {
            showEvents();
        } else {
            if (tab.getText() != null && tab.getText().equals(getResources().getString(R.string.about))) {
                showAbout();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void showError() {

    }

    @Override
    public void onPause() {
        // Cancels the request held in subscription if it is still running, so its callbacks no
        // longer fire after the pause.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onPause();
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Once the scroll offset reaches the banner's bottom edge, the toolbar and status bar turn
        // black; otherwise both are transparent. For example, with the banner ending at 600 px,
        // scrollY 600 paints black and 599 paints transparent.
        if (scrollY >= clubBanner.getBottom()) {
            toolbar.setBackgroundColor(Color.BLACK);
            mainNavigationActivity.paintStatusBar(Color.BLACK);
        } else {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            mainNavigationActivity.paintStatusBar(Color.TRANSPARENT);
        }
    }

    @Override
    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
        // The arrow and the fade gradient over the description show only while the text is collapsed.
        if (isExpanded) {
            arrow.setVisibility(View.GONE);
            bottomGradient.setVisibility(View.GONE);
        } else {
            arrow.setVisibility(View.VISIBLE);
            bottomGradient.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnBackPressed() {
        // System back does the same as the on-screen back button: a new HomeFragment replaces this
        // page.
        HomeFragment homeFragment = new HomeFragment();
        mainNavigationActivity.changeFragment(homeFragment);
    }
}
