// Stand-in for the Sina Weibo SDK's (old 4.x API) text part of a share (not served by any registry).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
