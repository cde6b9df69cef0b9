package com.selmelio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.NetworkDispatcher;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubBackend;

/** Shared steps of the tests and the start: the stub backend, the device location, the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void startBackend() {
        StubBackend.startOnce();
    }

    /** Runs the main looper until cond holds: Volley and the location stand-in answer through it. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Live Volley dispatcher threads: the app's one request queue keeps their number fixed. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Gives the device a last known GPS fix and its street address. */
    public static void setLocation(double latitude, double longitude, String addressLine) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        GeocoderShadow.addresses.clear();
        if (addressLine != null) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, addressLine);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            GeocoderShadow.addresses.add(address);
        }
    }

    /** Stores the seed user as logged in, as LoginActivity does after a successful login. */
    public static void loginSeedUser() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("userid", 1).putString("username", "tester").putString("telphone", "13800000000").commit();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
