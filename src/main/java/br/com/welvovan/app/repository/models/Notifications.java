/*
 * Keeps the current notifications keyed by string and writes each change to internal storage under
 * the name notifications. setNotifications swaps in a fresh map while carrying over read flags,
 * readNotification marks one as read, and unreadNotificationsNumber counts the rest. Observers
 * listen for the notifications broadcast, which is sent only when notify is called, not on each
 * change.
 */
package br.com.welvovan.app.repository.models;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import br.com.welvovan.app.utils.classes.InternalStorage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class Notifications {
    private HashMap<String, Notification> notifications = new HashMap<>();

    public HashMap<String, Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(Context context, HashMap<String, Notification> notifications) {
        // Before the map is replaced, each notification already marked read passes its flag to the
        // entry in the new map whose key equals its id, so a refresh does not turn read items
        // unread. Entries missing from the new map are dropped.
        Iterator<String> iterator = this.notifications.keySet().iterator();
        if (iterator.hasNext()) {
            do {
                String key = iterator.next();
                if (this.notifications.get(key).read) {
                    Notification updated = notifications.get(this.notifications.get(key).id);
                    if (updated != null) {
                        updated.read = true;
                    }
                }
            } while (iterator.hasNext());
        }

        // The new map is kept by reference and saved at once; a write failure is only printed.
        this.notifications = notifications;
        this.saveInCache(context, this.notifications);
    }

    /**
     * Despite its name, this listens for the notifications action that notify sends.
     */
    public void registerObserverForPayment(BroadcastReceiver broadcastReceiver, Activity callingActivity) {
        LocalBroadcastManager.getInstance(callingActivity).registerReceiver(broadcastReceiver, new IntentFilter("notifications"));
    }

    public void removeObserverForPayment(BroadcastReceiver broadcastReceiver, Activity callingActivity) {
        LocalBroadcastManager.getInstance(callingActivity).unregisterReceiver(broadcastReceiver);
    }

    public void notify(Context context) {
        Intent intent = new Intent("notifications");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The key must exist in the map; otherwise get returns null and setting read throws
     * NullPointerException.
     */
    public void readNotification(Context context, String key) {
        this.notifications.get(key).read = true;
        this.saveInCache(context, this.notifications);
    }


    private void saveInCache(Context context, HashMap<String, Notification> notifications) {
        try {
            InternalStorage.writeObject(context, "notifications", notifications);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the count as text: 3 unread out of 5 gives "3", and an empty map gives "0".
     */
    public String unreadNotificationsNumber() {
        int sum = 0;
        Iterator<String> iterator = this.notifications.keySet().iterator();
        if (iterator.hasNext()) {
            do {
                String key = iterator.next();
                if (!this.notifications.get(key).read) {
                    sum++;
                }
            } while (iterator.hasNext());
        }
        return String.valueOf(sum);
    }
}
