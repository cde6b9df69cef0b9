// Stand-in for AMap's location SDK: the location device and AMap's positioning servers.
// startLocation() delivers one fix on the main looper, made from Android's LocationManager last known
// location (GPS, else network) and Android's Geocoder address for it; with none, a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, unlike AMap's client, which applies the chosen mode and
     * its other settings to the locating it starts.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.post(() -> {
            if (listener != null) listener.onLocationChanged(locate());
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation locate() {
        Location fix;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return new AMapLocation(null, null, 12, "no location permission");
        }
        if (fix == null) return new AMapLocation(null, null, 4, "no location fix");
        StringBuilder address = new StringBuilder();
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) address.append(a.getAddressLine(i));
            }
        } catch (Exception e) {
            return new AMapLocation(fix, null, 5, "geocoder failed: " + e.getMessage());
        }
        if (address.length() == 0) return new AMapLocation(fix, null, 5, "no address for this fix");
        return new AMapLocation(fix, address.toString(), 0, "success");
    }
}
