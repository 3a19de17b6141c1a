/*
 * Listens to the GPS provider from creation to destruction and passes every fix to addPoint, which
 * appends it and recomputes the shown area. The shared layout's mark button is hidden because this
 * screen adds no points by hand.
 */
package com.renvinex.maparea;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

// Measure by walking: each position that GPS reports while the screen is open is a point of the boundary
public class MainActivity extends AreaActivity implements LocationListener {

    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.mark).setVisibility(View.GONE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Zero minimum time and distance ask for every fix. Repeated fixes at one spot add
            // points but no area. Without permission the request throws and the screen stays at
            // zero points.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (SecurityException e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity goes stops callbacks from reaching a destroyed screen.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        addPoint(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
