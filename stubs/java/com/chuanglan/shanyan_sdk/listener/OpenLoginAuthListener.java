// Stand-in for the ShanYan one-key login SDK's OpenLoginAuthListener (not served by any registry).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
