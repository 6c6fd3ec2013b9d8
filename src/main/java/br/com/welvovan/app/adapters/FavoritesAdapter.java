/*
 * Shows the favourite clubs as round logos. Each logo loads through AQuery from the image address
 * that NetworkService builds from the club id. A tap puts a ClubFragment for that id into the main
 * navigation activity's content area and locks its drawer closed. Unlike the event cards, no login
 * check is made here.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.club.ClubFragment;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;

import com.androidquery.AQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Logos of the user's favourite clubs; a tap opens the club's screen.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * This holds only the ids. Each logo address is derived from an id at bind time.
     */
    private List<String> clubIds;
    private AQuery aQuery;

    public FavoritesAdapter(Activity activity, List<String> clubIds) {
        aQuery = new AQuery(activity);
        this.activity = activity;
        this.clubIds = clubIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_favorite_item, parent, false);

        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem itemHolder = (VHItem) holder;
        String clubId = clubIds.get(position);

        // The load is asynchronous, so a recycled view can briefly show the previous club's logo.
        aQuery.id(itemHolder.clubImage).image(NetworkService.getClubImageFile(clubId));

        // The listener captures this row's club id and is replaced on each rebind.
        itemHolder.itemView.setOnClickListener(view -> {
            ClubFragment fragment = new ClubFragment();
            Bundle bundle = new Bundle();
            // The club id travels to the fragment as the "clubId" argument.
            bundle.putString("clubId", clubId);
            fragment.setArguments(bundle);
            // The activity must have registered itself with the application, which
            // MainNavigationActivity does in onCreate.
            MainNavigationActivity mainNavigationActivity = ((OnniApplication) activity.getApplicationContext()).getMainNavigationActivity();
            mainNavigationActivity.changeFragment(fragment);
            // The drawer is locked closed while the club screen is shown.
            mainNavigationActivity.enableNavigationDrawer(false);
        });
    }

    @Override
    public int getItemCount() {
        return clubIds.size();
    }

    class VHItem extends RecyclerView.ViewHolder {

        CircleImageView clubImage;

        public VHItem(View view) {
            super(view);
            clubImage = (CircleImageView) view.findViewById(R.id.club_image);
        }
    }
}
