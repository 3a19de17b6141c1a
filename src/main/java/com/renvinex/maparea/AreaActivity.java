package com.renvinex.maparea;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// What the two area screens share: the points of the boundary, the area they enclose, and the screen showing both
public abstract class AreaActivity extends AppCompatActivity {

    static final double EARTH_RADIUS = 6371008.8; // mean radius in metres
    final List<Location> points = new ArrayList<>();
    TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area);
        result = findViewById(R.id.result);
        show();
    }

    void addPoint(Location location) {
        points.add(location);
        show();
    }

    void show() {
        result.setText(getString(R.string.area, points.size(), area(points)));
    }

    // Area in square metres of the polygon on the Earth's surface (0 under three points),
    // summed on the equal-area cylindrical projection
    static double area(List<Location> points) {
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            Location a = points.get(i), b = points.get((i + 1) % points.size());
            sum += Math.toRadians(b.getLongitude() - a.getLongitude())
                    * (Math.sin(Math.toRadians(a.getLatitude())) + Math.sin(Math.toRadians(b.getLatitude())));
        }
        return Math.abs(sum) * EARTH_RADIUS * EARTH_RADIUS / 2;
    }
}
