// Stand-in for Baidu Location SDK's location listener, under the obfuscated name the code uses.
package com.baidu.location;

public abstract class c {
    public abstract void onReceiveLocation(BDLocation location);
}
