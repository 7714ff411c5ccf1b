/*
 * Feeds device coordinates into a BpRecordBuilder. On construction it picks an enabled location
 * provider, registers itself for updates and pushes the last known fix at once. If no provider is
 * enabled, it instead shows a dialog that leads to the system location settings. Each later fix
 * reaches onLocationChanged, which copies latitude and longitude into the builder. The chosen
 * provider stays in a field, so startUpdates reuses it and retries selection only while it is
 * still null; stopUpdates pauses registration.
 */
package com.ixbebex.cardiojournal.view.modules.bp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordBuilder;

class LocationHelper implements LocationListener {

    private static final String TAG = "LocationHelper";

    private BpRecordBuilder listener;
    private LocationManager locationManager;
    private String provider = null;

    /**
     * Built once in the constructor and not cancelable, so the user leaves it only through OK,
     * which opens location settings, or Cancel, which just dismisses it.
     */
    private final AlertDialog gpsDialog;

    public LocationHelper(final Context context, BpRecordBuilder listener){
        this.listener = listener;

        gpsDialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setMessage(R.string.enable_your_gps)
                .setTitle(R.string.title_warning)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.button_cancel,null)
                .create();

        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        selectProvider();
    }

    /**
     * Network wins when both providers are enabled, because GPS is checked first and the network
     * check overwrites provider. If neither is enabled, provider stays null and the settings
     * dialog is shown.
     */
    private String selectProvider() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            provider = LocationManager.GPS_PROVIDER;
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            provider = LocationManager.NETWORK_PROVIDER;
        }

        if (provider != null){
            Log.d(TAG, "Provider "+ provider +" has been selected.");
            // Minimum interval of 400 ms and minimum distance of 1 m; startUpdates later registers
            // with a 1000 ms interval instead.
            locationManager.requestLocationUpdates(provider, 400, 1, this);
            // The cached fix gives the builder coordinates before the first update arrives; a null
            // result leaves the builder untouched.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                onLocationChanged(location);
            }else {Log.d(TAG, "Location is NULL");}
        }else { gpsDialog.show();}

        return provider;
    }


    /**
     * With a known provider this only re-registers; otherwise it repeats the whole selection,
     * which may show the dialog again.
     */
    public void startUpdates(){
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, 1000, 1, this);
        }else selectProvider();
    }

    public void stopUpdates(){
        // One call drops the registration made by either selectProvider or startUpdates, since
        // both register this same listener.
        locationManager.removeUpdates(this);
    }


    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        listener.setLatitude(latitude);
        listener.setLongitude(longitude);

        Log.d(TAG, String.valueOf(latitude));
        Log.d(TAG, String.valueOf(longitude));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "Enabled new provider " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "Disabled provider " + provider);
    }
}
