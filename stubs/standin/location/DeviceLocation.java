// Helper of the AMap and Baidu location stand-ins (no vendor class): fixes from Android's LocationManager,
// addresses from android.location.Geocoder.
package standin.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class DeviceLocation {
    public static final int NO_PERMISSION = 12, NO_PROVIDER = 13;
    private final Context context;
    private final LocationManager manager;
    private final List<LocationListener> listeners = new ArrayList<>();
    private static Context geocoderOwner;
    private static Geocoder geocoder;
    private boolean geocode;

    protected DeviceLocation(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs on the main looper for each fix; address is null when not asked for or Geocoder has none. */
    protected abstract void onFix(Location fix, Address address);

    /** Listens on the network (and, if gps, the GPS) providers that exist: 0, NO_PROVIDER or NO_PERMISSION. */
    public int request(long interval, boolean gps, boolean geocode) {
        stop();
        this.geocode = geocode;
        if (manager == null) return NO_PROVIDER;
        try {
            for (String p : manager.getAllProviders()) {
                if (!LocationManager.NETWORK_PROVIDER.equals(p) && !(gps && LocationManager.GPS_PROVIDER.equals(p))) continue;
                LocationListener l = new Listener();
                listeners.add(l);
                manager.requestLocationUpdates(p, interval, 0, l, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stop();
            return NO_PERMISSION;
        }
        return listeners.isEmpty() ? NO_PROVIDER : 0;
    }

    public void stop() {
        for (LocationListener l : listeners) manager.removeUpdates(l);
        listeners.clear();
    }

    public static String text(String s) {
        return s == null ? "" : s;
    }

    /** The one Geocoder of the application the stand-ins ask (a test can shadow it). */
    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderOwner != app) geocoder = new Geocoder(geocoderOwner = app, Locale.getDefault());
        return geocoder;
    }

    private Address address(Location fix) {
        try {
            List<Address> found = Geocoder.isPresent()
                    ? geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1) : null;
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private class Listener implements LocationListener {
        @Override public void onLocationChanged(Location fix) { onFix(fix, geocode ? address(fix) : null); }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onProviderDisabled(String provider) {}
    }
}
