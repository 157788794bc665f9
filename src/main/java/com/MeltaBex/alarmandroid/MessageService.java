/*
 * Started service that takes one location fix, reverse-geocodes it, and posts a multipart alert to
 * a relay URL when e-mail alerts are enabled. onStartCommand picks an enabled provider and
 * registers a LocListener. The first fix either stops the service, when it lies within 10 m of the
 * last saved fix and repeats are off, or goes to sendAPImail before the service stops. Each fix is
 * saved in the default shared preferences as floats. A photo path left by PhotoHandler is attached
 * and reset to "None" when the request is built.
 */
package com.MeltaBex.alarmandroid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Send alerts to e-mail
 *
 */
public class MessageService extends Service {
    private final static String TAG = MessageService.class.getName();
    /**
     * Set on each start and used by sendAPImail, so a fix must not arrive before onStartCommand.
     */
    private Tracker mTracker;

    MessageService me;
    /**
     * Kept across starts, so a later start can remove a listener that never got a fix.
     */
    LocationListener locationListener;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        me = this;
        mTracker = ((App) this.getApplication()).getTracker();
        Log.i(TAG, "MESSAGE: MESSAGE SERVIE");

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Empty criteria, so any enabled provider qualifies. getBestProvider returns null when
        // none is enabled, and then the service stops without listening.
        Criteria crit = new Criteria();
        String best = locationManager.getBestProvider(crit, true);

        // Define a listener that responds to location updates. One left by an earlier start that
        // got no fix is removed first.
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
        locationListener = new LocListener(this);

        if (best == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Register the listener with the Location Manager to receive location
        // updates
        locationManager.requestLocationUpdates(best, 0, 0, locationListener);

        return START_NOT_STICKY;
    }

    public class LocListener implements LocationListener {
        /**
         * Stay 0.0 until the first fix arrives.
         */
        private double lat = 0.0, lon = 0.0, alt = 0.0, speed = 0.0;
        private MessageService parent;

        public LocListener(MessageService me) {
            parent = me;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public double getAlt() {
            return alt;
        }

        public double getSpeed() {
            return speed;
        }

        @Override
        public void onLocationChanged(Location location) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            alt = location.getAltitude();
            speed = location.getSpeed();

            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            // Stored as floats and widened to double here. The default of 0 means no earlier fix,
            // so on the very first fix the distance check is skipped.
            double last_lat = preferences.getFloat("latitude", 0);
            double last_lon = preferences.getFloat("longitude", 0);

            // Saved before the comparison, so the next start compares against this fix even when
            // this one ends up not being sent.
            saveLocation(location);

            // A stored fix whose latitude or longitude is exactly 0 is treated as no earlier fix.
            if (last_lat != 0.0 && last_lon != 0.0) {
                Location location_old = new Location("");
                location_old.setLatitude(last_lat);
                location_old.setLongitude(last_lon);

                float distance_diff = location.distanceTo(location_old);

                Boolean send_same_location = preferences.getBoolean("same_location", false);

                /** The distance change is low so stop listen **/
                if (distance_diff < 10 && !send_same_location) {

                    ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                            .removeUpdates(this);
                    parent.stopSelf();
                    return;
                }
            }

            Geocoder geocoder;

            geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

            String result = null;
            try {
                List<Address> addressList = geocoder.getFromLocation(lat, lon, 1);
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    StringBuilder sb = new StringBuilder();
                    sb.append(address.getAddressLine(0)).append(", ");
                    sb.append(address.getLocality());
                    result = sb.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException gives "No match", and an empty or null list gives "no match"
                // below.
                result = "No match";
            }

            if (result == null) {
                result = "no match";
            }

            // Returns as soon as its upload thread starts, so the stopSelf below does not wait for
            // the upload.
            parent.sendAPImail(lat, lon, alt, result);
            // Stop listening to location
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .removeUpdates(this);

            parent.stopSelf();
        }

        public void saveLocation(Location location) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = preferences.edit();
            edit.putFloat("latitude", (float) location.getLatitude());
            edit.putFloat("longitude", (float) location.getLongitude());
            edit.apply();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Returns before logging any analytics when "useEmail" is off. The upload runs on a new
     * thread, because Android forbids network calls on the main thread.
     */
    public void sendAPImail(final double lat, final double lon, double alt,
                     final String result) {
        Log.i(TAG, "MAIL: first");

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        Boolean useEmail = preferences.getBoolean("useEmail", false);
        if (!useEmail)
            return;

        Log.i(TAG, "MAIL: two");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("message").setAction("send").setLabel("mail").build());
        FlurryAgent.logEvent("message_send_mail");

        // The default "None" has 4 characters and fails the length test, so no request is made
        // until an address of 5 or more characters is stored.
        final String mailaddress = preferences.getString("email", "None");

        if (mailaddress.length() > 4) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        // A stored "relay_url" preference overrides the built-in endpoint.
                        HttpPost httppost = new HttpPost(
                                preferences.getString("relay_url", "https://alarm-relay.example/alarm/alarm.php"));

                        // Add your data
                        try {
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                            nameValuePairs.add(new BasicNameValuePair("title", "New Intrusion"));
                            // The text carries a map link built from lat and lon, the geocoded
                            // address, both coordinates, and the device's local date and time.
                            nameValuePairs
                                    .add(new BasicNameValuePair(
                                            "text",
                                            "Location of the intrusion : Gmap: http://maps.google.com/?q="
                                                    + lat
                                                    + ","
                                                    + lon
                                                    + " , the address is: "
                                                    + result
                                                    + " "
                                                    + "\n Latitude : "
                                                    + lat
                                                    + "\n Longitude : "
                                                    + lon
                                                    + "\n at : "
                                                    + DateFormat.getDateTimeInstance().format((Calendar.getInstance()).getTime())
                                    )
                            );
                            nameValuePairs.add(new BasicNameValuePair("mail", mailaddress));
                            {
                                String address = preferences.getString("photo_address", "None");
                                // The photo is attached only when "photomail" is on and a path is
                                // stored. The path is reset right away, so the same photo is not
                                // sent twice, even if the upload fails later.
                                if (preferences.getBoolean("photomail", false) && !(address.equals("None"))) {

                                    nameValuePairs.add(new BasicNameValuePair("image", address));

                                    //delete photo
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("photo_address", "None");
                                    editor.apply();
                                }
                            }
                            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                            // The "image" entry becomes a file part read from that path, and every
                            // other entry becomes a plain-text part.
                            for (int i = 0; i < nameValuePairs.size(); i++) {
                                if (nameValuePairs.get(i).getName().equalsIgnoreCase("image"))
                                    multipartEntityBuilder.addPart(nameValuePairs.get(i).getName(), new FileBody(new File(nameValuePairs.get(i).getValue())));
                                else
                                    multipartEntityBuilder.addPart(nameValuePairs.get(i).getName(), new StringBody(nameValuePairs.get(i).getValue(), ContentType.TEXT_PLAIN));
                            }

                            httppost.setEntity(multipartEntityBuilder.build());

                            // Execute HTTP Post Request
                            httpclient.execute(httppost);
                            // Reached only when execute returns without throwing.
                            httpclient.getConnectionManager().shutdown();

                            Log.i(TAG, "MAIL: three");

                        } catch (ClientProtocolException e) {
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }

    }
}
