/*
 * Binds each event to a card. The party image and the club logo load through AQuery from file
 * addresses that NetworkService builds from the event and club ids. The title, start day, month,
 * start-to-end time and street address are set as text. Whether the user is logged in is checked
 * at the moment of the tap, not when the card is bound. A logged-in tap puts an EventFragment into
 * the main navigation activity and locks its drawer closed.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.event.EventFragment;
import br.com.welvovan.app.login.LoginActivity;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.DateParser;

import com.androidquery.AQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Horizontal event cards (home tabs, a club's events, an event's related parties); a tap opens the
 * event's screen, or the login for a guest. The origin ("home", "club", "party") changes nothing.
 */
public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Event> events;
    /**
     * One AQuery is built per adapter, on the activity, and reused for every card's images.
     */
    private AQuery aQuery;

    public EventsAdapter(Activity activity, List<Event> events, String origin) {
        aQuery = new AQuery(activity);
        this.activity = activity;
        this.events = events;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_event_item, parent, false);

        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem itemHolder = (VHItem) holder;
        Event event = events.get(position);

        // The images load asynchronously, so a recycled card can show its earlier image until the
        // new one arrives.
        aQuery.id(itemHolder.cardImage).image(NetworkService.getPartyImageFile(event.id));
        aQuery.id(itemHolder.clubImage).image(NetworkService.getClubImageFile(event.clubId));
        itemHolder.cardTitle.setText(event.name);
        itemHolder.cardDayDate.setText(DateParser.getDay(event.startDate));
        itemHolder.cardMonthDate.setText(DateParser.getMonth(event.startDate));
        // Both ends of the time range come from DateParser.getTime, joined by " - ".
        itemHolder.cardHour.setText(DateParser.getTime(event.startDate) + " - " + DateParser.getTime(event.endDate));
        // The event must carry an address. For example, a street "Rua A" with number 100 shows as
        // "Rua A, 100".
        itemHolder.cardLocation.setText(event.address.street + ", " + event.address.number);

        // The lambda captures this position's event. Rebinding the holder replaces the listener,
        // so a tap always opens the event shown on the card.
        itemHolder.itemView.setOnClickListener(view -> {
            // The user is read from the application at tap time, so a login made after binding
            // counts.
            OnniApplication application = (OnniApplication) activity.getApplicationContext();
            if (application.getLoggedUser() == null) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            } else {
                EventFragment fragment = new EventFragment();
                Bundle bundle = new Bundle();
                // The event id travels to the fragment as the "eventId" argument.
                bundle.putString("eventId", event.id);
                fragment.setArguments(bundle);
                // This works because MainNavigationActivity registers itself with the application
                // in its onCreate. It must exist before any card is tapped.
                MainNavigationActivity mainNavigationActivity = application.getMainNavigationActivity();
                mainNavigationActivity.changeFragment(fragment);
                // The drawer is locked closed while the event screen is shown, so a swipe cannot
                // open it.
                mainNavigationActivity.enableNavigationDrawer(false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class VHItem extends RecyclerView.ViewHolder {

        AppCompatTextView cardDayDate, cardMonthDate, cardLocation, cardHour, cardTitle;
        AppCompatImageView cardImage;
        CircleImageView clubImage;

        public VHItem(View view) {
            super(view);

            cardDayDate = (AppCompatTextView) view.findViewById(R.id.card_day_date);
            cardHour = (AppCompatTextView) view.findViewById(R.id.card_hour);
            cardImage = (AppCompatImageView) view.findViewById(R.id.card_image);
            cardLocation = (AppCompatTextView) view.findViewById(R.id.card_location);
            cardMonthDate = (AppCompatTextView) view.findViewById(R.id.card_month_date);
            cardTitle = (AppCompatTextView) view.findViewById(R.id.card_title);
            clubImage = (CircleImageView) view.findViewById(R.id.club_banner);
        }
    }
}
