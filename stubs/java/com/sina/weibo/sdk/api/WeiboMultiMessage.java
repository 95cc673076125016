// Stand-in for the Sina Weibo SDK's (old 4.x API) share message (not served by any registry).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
