// Stand-in for AMap's location SDK: a fix with its address, or an error code (non-zero) and its info.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String address;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location fix, String address, int errorCode, String errorInfo) {
        super(fix != null ? fix : new Location("amap"));
        this.address = address;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorInfo() { return errorInfo; }

    public String getAddress() { return address; }
}
