// Stand-in for Baidu Location SDK's LocationClientOption: the request settings.
package com.baidu.location;

public class LocationClientOption {
    String addrType;
    boolean needAddress;
    String prodName;
    String coorType;
    int timeOut;

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    /**
     * Unlike the SDK, this stub never converts coordinates to the type set.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
