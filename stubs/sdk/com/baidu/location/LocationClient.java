// Stand-in for the Baidu location SDK (a device; not served by any registry): when started it reports, on the
// main thread, the position set in system properties buytime.location.lat/lon/city (province, district optional),
// type 161, or failure type 62 without a position when none is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is stored but never read: this stub reports once per start() and once per
     * requestOfflineLocation() while started, whereas the Baidu SDK keeps reporting at the
     * option's scan span when that span is 1000 ms or more.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    public void requestOfflineLocation() {
        if (started) {
            report();
        }
    }

    private void report() {
        final BDLocation location = new BDLocation();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String lat = System.getProperty("buytime.location.lat");
        String lon = System.getProperty("buytime.location.lon");
        if (lat != null && lon != null) {
            location.locType = 161;
            location.latitude = Double.parseDouble(lat);
            location.longitude = Double.parseDouble(lon);
            location.radius = 50f;
            location.province = System.getProperty("buytime.location.province");
            location.city = System.getProperty("buytime.location.city");
            location.district = System.getProperty("buytime.location.district");
        } else {
            location.locType = 62;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }
}
