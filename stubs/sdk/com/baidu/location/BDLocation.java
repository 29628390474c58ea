// Stand-in for the Baidu location SDK (a device; not served by any registry): one reported position.
package com.baidu.location;

public class BDLocation {
    int locType;
    double latitude;
    double longitude;
    float radius;
    String time;
    String province;
    String city;
    String district;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
