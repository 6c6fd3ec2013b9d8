/*
 * Pages through promotional banners in a ViewPager, with one inflated page per Banner in the given
 * list. instantiateItem inflates a page, looks up its title, description and button, reads the
 * logged-in user, and then styles and fills the views through setTypefaces and loadContent, which
 * read the view fields it has just assigned. Tapping the button logs a banner-click analytics
 * event. It then sends a signed-out user to the login screen, or opens the event or club screen in
 * the application's MainNavigationActivity. destroyItem and isViewFromObject use the inflated View
 * itself as the page key.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.club.ClubFragment;
import br.com.welvovan.app.event.EventFragment;
import br.com.welvovan.app.home.HomeContract;
import br.com.welvovan.app.home.HomePresenter;
import br.com.welvovan.app.login.LoginActivity;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.Banner;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.settings.FacebookAnalytics;
import br.com.welvovan.app.settings.OnniApplication;

import java.util.List;

public class HighlightsAdapter extends PagerAdapter {

    private Activity activity;
    private List<Banner> banners;
    /**
     * These hold the views of the most recently instantiated page only: each instantiateItem call
     * overwrites them before setTypefaces and loadContent read them.
     */
    private AppCompatTextView tvEventTitle, tvEventDescription;
    private AppCompatButton clubButton;
    private User user;
    /**
     * Comes from the application object, not from the activity passed in, so fragment changes go
     * to whichever main navigation screen the application has recorded.
     */
    private MainNavigationActivity mainNavigationActivity;
    private HomeContract.UserActionsListener mActionsListener;
    private Typeface interUIBlack, interUIMedium;
    private LayoutInflater layoutInflater;

    public HighlightsAdapter(Activity activity, List<Banner> banners) {
        this.activity = activity;
        this.banners = banners;

        layoutInflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.mainNavigationActivity = ((OnniApplication) activity.getApplicationContext()).getMainNavigationActivity();
    }

    @Override
    public int getCount() {
        // There is one page per banner, so an empty list gives a pager with no pages.
        return banners.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly further
        // down, after it has been filled.
        View itemView = layoutInflater.inflate(R.layout.view_pager_highlights_item, container, false);

        clubButton = (AppCompatButton) itemView.findViewById(R.id.btn_see_event);
        tvEventDescription = (AppCompatTextView) itemView.findViewById(R.id.tv_event_description);
        tvEventTitle = (AppCompatTextView) itemView.findViewById(R.id.tv_event_title);

        user = ((OnniApplication) activity.getApplicationContext()).getLoggedUser();

        mActionsListener = new HomePresenter();

        interUIBlack = Typeface.createFromAsset(activity.getAssets(), "fonts/InterUIBlack.otf");
        interUIMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/InterUIMedium.otf");

        // The listener captures position, so each page's button acts on its own banner even though
        // the view fields are shared across pages.
        clubButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("contentType", "BANNER");
            bundle.putString("contentId", banners.get(position).id);
            bundle.putString("bannerName", banners.get(position).name);
            bundle.putString("bannerType", banners.get(position).type);
            bundle.putString("action", banners.get(position).action);
            FacebookAnalytics.log(activity, FacebookAnalytics.facebookAnalyticsEvents.BannerClicked.toString(), bundle);
            // Reads the user field at click time, so it sees the value fetched by the latest
            // instantiateItem call.
            if (user == null) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            } else {
                // The banner's action is the id of the target: an event id for PARTY or a club id
                // for CLUB. Any other type only logs the click.
                if (banners.get(position).type.equals("PARTY")) {
                    EventFragment fragment = new EventFragment();
                    Bundle bundle_event = new Bundle();
                    bundle_event.putString("eventId", banners.get(position).action);
                    fragment.setArguments(bundle_event);
                    mainNavigationActivity.changeFragment(fragment);
                    mainNavigationActivity.enableNavigationDrawer(false);
                } else if (banners.get(position).type.equals("CLUB")) {
                    ClubFragment fragment = new ClubFragment();
                    Bundle bundle_club = new Bundle();
                    bundle_club.putString("clubId", banners.get(position).action);
                    fragment.setArguments(bundle_club);
                    mainNavigationActivity.changeFragment(fragment);
                    mainNavigationActivity.enableNavigationDrawer(false);
                }
            }
        });

        // Must come after the findViewById calls above, because both helpers work on the view
        // fields rather than on itemView.
        setTypefaces();
        loadContent(position);

        container.addView(itemView);

        return itemView;
    }

    private void setTypefaces() {
        clubButton.setTypeface(interUIBlack);
        tvEventDescription.setTypeface(interUIMedium);
        tvEventTitle.setTypeface(interUIBlack);
    }

    private void loadContent(int pos) {
        tvEventDescription.setText(banners.get(pos).description);
        tvEventTitle.setText(banners.get(pos).name);
        // Example: a PARTY banner gets the see_event label, while CLUB or any other type gets the
        // generic see_label.
        if (banners.get(pos).type.equals("PARTY")) {
            clubButton.setText(R.string.see_event);
        } else {
            clubButton.setText(R.string.see_label);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the View that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == o;
    }
}
