/*
 * Geographic point that also works as a change notifier. setLocation stores new coordinates and
 * sends a local broadcast, and receivers registered through registerObserver are woken by it. It
 * also holds a raw type and coordinate list, and computes the great-circle distance between two
 * points.
 */
package br.com.welvovan.app.repository.models;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.List;

public class Location implements Serializable {
    public String type;

    public List<Double> coordinates;

    public Double longitude = 0.0;

    public Double latitude = 0.0;

    /**
     * Broadcast action shared by setLocation and registerObserver; both must use it for observers
     * to be woken.
     */
    private String notificationName = "location";

    /**
     * Returns a new Location carrying only latitude and longitude; type and coordinates stay null.
     */
    public Location getLocation() {
        Location location = new Location();
        location.longitude = this.longitude;
        location.latitude = this.latitude;
        return location;
    }

    /**
     * The broadcast carries no extras, so receivers must read the coordinates back from this
     * object.
     */
    public void setLocation(Double latitude, Double longitude, Activity activity) {
        this.latitude = latitude;
        this.longitude = longitude;
        Intent intent = new Intent(notificationName);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void registerObserver(BroadcastReceiver broadcastReceiver, Activity callingActivity) {
        LocalBroadcastManager.getInstance(callingActivity).registerReceiver(broadcastReceiver, new IntentFilter(notificationName));
    }

    /**
     * Unregisters the receiver from every filter it was registered with in this
     * LocalBroadcastManager.
     */
    public void removeObserver(BroadcastReceiver broadcastReceiver, Activity callingActivity) {
        LocalBroadcastManager.getInstance(callingActivity).unregisterReceiver(broadcastReceiver);
    }

    // Great-circle distance (spherical law of cosines), result in metres
    public static double calcDistance(double lat1, double lng1, double lat2, double lng2) {
        // Each degree value is divided by about 57.3 and narrowed to float, so the radians keep
        // only float precision. For example, 90 degrees becomes about 1.5708.
        double degreesPerRadian = 57.29578F;
        double lat1Rad = (float) (lat1 / degreesPerRadian);
        double lng1Rad = (float) (lng1 / degreesPerRadian);
        double lat2Rad = (float) (lat2 / degreesPerRadian);
        double lng2Rad = (float) (lng2 / degreesPerRadian);
        // The sum is the dot product of the two points as unit vectors. acos turns it into the
        // central angle, and the multiplication scales that angle to metres. Identical points give
        // acos(1) = 0.
        return Math.acos(Math.cos(lat1Rad) * Math.cos(lng1Rad) * Math.cos(lat2Rad) * Math.cos(lng2Rad)
                + Math.cos(lat1Rad) * Math.sin(lng1Rad) * Math.cos(lat2Rad) * Math.sin(lng2Rad)
                + Math.sin(lat1Rad) * Math.sin(lat2Rad)) * 6.366E06;
    }
}
