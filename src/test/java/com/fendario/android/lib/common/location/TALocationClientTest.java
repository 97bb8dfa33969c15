/*
 * Drives TALocationClient through Robolectric's shadow LocationManager. With GPS enabled, the test
 * adds a listener and requests updates. It then checks that one simulated GPS fix reaches the
 * listener exactly once and comes back as the very same object from getLastKnownLocation.
 */
package com.fendario.android.lib.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TALocationClientTest {

    @Test
    public void gpsFixReachesListenerAndLastKnownLocation() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the client is built and asks for updates, so the provider is
        // already on when the request is made.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        TALocationClient client = new TALocationClient(context);
        final List<Location> received = new ArrayList<Location>();
        client.addLocationListener(new TALocationClient.TALocationListener() {
            @Override
            public void onNewLocation(Location location) {
                received.add(location);
            }
        });
        client.requestLocationUpdates(LocationRequest.create());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        // The fix carries the current wall-clock time and the current elapsed-realtime reading,
        // like a fresh real fix.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        // Runs the callbacks queued on the main looper, since the listener is only checked after
        // they have run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(48.8566, received.get(0).getLatitude(), 1e-9);
        assertEquals(2.3522, received.get(0).getLongitude(), 1e-9);
        assertSame(received.get(0), client.getLastKnownLocation());
    }
}
