/*
 * Robolectric tests of both area screens. Each screen is opened from MainPage's buttons, fed fixes
 * through the shadow location manager, and checked by parsing its result text for the point count
 * and the area. corner() gives fixes that should enclose about 10 000 m² once four are in.
 */
package com.renvinex.maparea;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AreaTest {

    ShadowLocationManager gps;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    // The corners of a square of 100 m sides
    static Location corner(int i) {
        // side is 100 m as an arc in degrees: 100 / 6371008.8 rad is about 0.000899°. i / 2 is
        // integer division, so corners 0 and 1 lie on latitude 18.52 and corners 2 and 3 lie one
        // side further north.
        double side = Math.toDegrees(100 / AreaActivity.EARTH_RADIUS), lat = 18.52 + (i / 2) * side;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        // Dividing by cos 18.52° (about 0.948) widens the longitude step by about 1.054, so
        // corners 1 and 2 sit 100 m east. The order 0, 1, 2, 3 walks around the square without
        // crossing itself.
        l.setLongitude(73.85 + (i == 1 || i == 2 ? side / Math.cos(Math.toRadians(18.52)) : 0));
        l.setTime(1000 + i);
        return l;
    }

    static Activity open(int button, Class<? extends Activity> screen) {
        MainPage page = MainPageTest.start();
        page.findViewById(button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void assertShows(Activity screen, int points, double area) {
        // Runs the work queued on the main thread, such as delivery of the simulated fixes, before
        // the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        Matcher m = Pattern.compile("Points: (\\d+)\nArea: ([\\d.]+) m²")
                .matcher(((TextView) screen.findViewById(R.id.result)).getText());
        assertTrue(m.matches());
        assertEquals(points, Integer.parseInt(m.group(1)));
        // The tolerance is 1% of the expected area, so an expected 0 must match exactly.
        assertEquals(area, Double.parseDouble(m.group(2)), area / 100);
    }

    @Test
    public void walkingMakesEachReportedPositionAPoint() {
        Activity walk = open(R.id.map, MainActivity.class);
        gps.simulateLocation(corner(0));
        // A single fix pairs with itself in the area sum and gives 0.
        assertShows(walk, 1, 0);
        for (int i = 1; i < 4; i++) {
            gps.simulateLocation(corner(i));
        }
        assertShows(walk, 4, 10000);
    }

    @Test
    public void markingCornersOfASquareShowsItsArea() {
        Activity markers = open(R.id.mapmarker, MarkerActivity.class);
        markers.findViewById(R.id.mark).performClick(); // no position known yet: no corner
        assertShows(markers, 0, 0);
        for (int i = 0; i < 4; i++) {
            gps.simulateLocation(corner(i));
            markers.findViewById(R.id.mark).performClick();
        }
        assertShows(markers, 4, 10000);
    }
}
