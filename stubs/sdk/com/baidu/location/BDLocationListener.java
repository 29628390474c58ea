// Stand-in for the Baidu location SDK (a device; not served by any registry): receiver of positions.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
