/*
 * Shows the profile menu as a list of option labels and acts on taps by row position. The first
 * two rows open the personal-information and password screens, and the third logs the user out.
 * Logging out clears the saved login preferences, the stored user and notifications, the in-memory
 * notification list and the Facebook session, and then opens the login screen.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.LoginActivity;
import br.com.welvovan.app.profile.editpassword.PasswordActivity;
import br.com.welvovan.app.profile.editprofile.PersonalInformationActivity;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.InternalStorage;

import com.facebook.login.LoginManager;

import java.io.IOException;
import java.util.List;

public class MenuOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<String> options;

    public MenuOptionsAdapter(Activity activity, List<String> options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.recycler_profile_item, parent, false);

        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem itemHolder = (VHItem) holder;
        String currentItem = options.get(position);

        itemHolder.menuOption.setText(currentItem);

        // Behaviour depends on position, not on the label, so the options list must keep this
        // order; rows past index 2 do nothing when tapped.
        itemHolder.itemView.setOnClickListener(v -> {
            if (position == 0)
                activity.startActivity(new Intent(activity, PersonalInformationActivity.class));
            else if (position == 1)
                activity.startActivity(new Intent(activity, PasswordActivity.class));
            else if (position == 2) {
                // Clears every key in the "login" preferences file; apply writes the change in the
                // background.
                SharedPreferences preferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
                preferences.edit().clear().apply();
                // If a write throws, the rest of this block is skipped, including clearing the
                // application's user. The stack trace is printed and logout continues below.
                try {
                    InternalStorage.writeObject(activity, "user", null);
                    InternalStorage.writeObject(activity, "notifications", null);
                    ((OnniApplication) activity.getApplicationContext()).setUser(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Empties the shared notification list in place, so any other code holding the
                // same list also sees it empty.
                StateManager.instance.getNotifications().getNotifications().clear();
                LoginManager.getInstance().logOut();
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });

        // Matched by text against the logout string, so a row hides its arrow only when its label
        // equals that string.
        if (currentItem.equals(activity.getString(R.string.logout)))
            itemHolder.arrow.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class VHItem extends RecyclerView.ViewHolder {
        AppCompatTextView menuOption;
        AppCompatImageView arrow;

        public VHItem(View itemView) {
            super(itemView);

            arrow = (AppCompatImageView) itemView.findViewById(R.id.arrow);
            menuOption = (AppCompatTextView) itemView.findViewById(R.id.menu_option);
        }
    }
}
