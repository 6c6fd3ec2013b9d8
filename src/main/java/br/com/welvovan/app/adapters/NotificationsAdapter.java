/*
 * Lists notifications, copied and then sorted by the Notification type's natural ordering, showing
 * an unread badge, party name, title and text on each row. A tap marks the notification read
 * through the shared Notifications object from StateManager, refreshes the navigation badge, and
 * opens a details fragment that carries the notification in the host MainNavigationActivity. The
 * activity passed in must be a MainNavigationActivity, because the constructor casts it.
 */
package br.com.welvovan.app.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.menu.notification.notificationdetails.NotificationsDetailsFragment;
import br.com.welvovan.app.repository.localstorage.StateManager;
import br.com.welvovan.app.repository.models.Notification;
import br.com.welvovan.app.repository.models.Notifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private MainNavigationActivity mainNavigationActivity;
    private List<Notification> notifications;
    private Notifications notificationsManager;

    public NotificationsAdapter(Activity activity, Collection<Notification> notifications) {
        this.activity = activity;
        // A snapshot: later changes to the source collection do not appear in this adapter.
        this.notifications = new ArrayList<>(notifications);
        // Requires Notification to be Comparable; sorting the copy leaves the caller's collection
        // in its original order.
        Collections.sort(this.notifications);
        mainNavigationActivity = (MainNavigationActivity) activity;
        this.notificationsManager = StateManager.instance.getNotifications();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.recycler_notification_item, parent, false);

        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VHItem itemHolder = (VHItem) holder;
        Notification currentItem = notifications.get(position);

        // Set in both branches because holders are reused across read and unread rows.
        if (currentItem.read)
            itemHolder.notificationBadge.setVisibility(View.GONE);
        else
            itemHolder.notificationBadge.setVisibility(View.VISIBLE);

        itemHolder.notificationContent.setText(currentItem.text);
        // partyName goes into the title view, and title goes into the type view.
        itemHolder.notificationTitle.setText(currentItem.partyName);
        itemHolder.notificationType.setText(currentItem.title);

        itemHolder.itemView.setOnClickListener(v -> {
            NotificationsDetailsFragment fragment = new NotificationsDetailsFragment();
            Bundle arguments = new Bundle();
            // The notification is passed whole as a Serializable argument, so the details fragment
            // receives it without a lookup.
            arguments.putSerializable("notification", currentItem);
            // Runs before updateNotificationBadge, so the badge refresh happens after the read
            // state has changed.
            notificationsManager.readNotification(activity, currentItem.id);
            fragment.setArguments(arguments);
            mainNavigationActivity.updateNotificationBadge();
            mainNavigationActivity.changeFragment(fragment);
            mainNavigationActivity.enableNavigationDrawer(false);
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    class VHItem extends RecyclerView.ViewHolder {
        AppCompatImageView notificationBadge;
        AppCompatTextView notificationContent, notificationTitle, notificationType;

        public VHItem(View itemView) {
            super(itemView);

            notificationBadge = (AppCompatImageView) itemView.findViewById(R.id.notification_badge);
            notificationContent = (AppCompatTextView) itemView.findViewById(R.id.notification_content);
            notificationTitle = (AppCompatTextView) itemView.findViewById(R.id.notification_title);
            notificationType = (AppCompatTextView) itemView.findViewById(R.id.notification_type);
        }
    }
}
