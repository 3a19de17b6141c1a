/*
 * Adds a corner only on a button press, taking GPSTracker's last cached position. A press while no
 * position is known, or without permission, leaves the count unchanged.
 */
package com.renvinex.maparea;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

// Measure by markers: the button marks the current position as a corner
public class MarkerActivity extends AreaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GPSTracker gps = new GPSTracker(this);
        findViewById(R.id.mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location location = gps.getLocation();
                if (location != null) {
                    addPoint(location);
                }
            }
        });
    }
}
