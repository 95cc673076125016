/*
 * A WebSocket client for PK messages. Each incoming frame is read as JSON into a PkMessage2 by the
 * inherited object mapper, and heartbeats carry the current user's origin. connect turns the
 * server address into an access URL, adds the room and user query parameters, and passes the
 * result to the base client's connect.
 */
package qsbk.app.live.match;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.PkMessage2;

public class PkSocketClient extends WebSocketClient{
    public PkSocketClient() {
        super();
        // A no-argument Handler binds to the Looper of the constructing thread, so create must be
        // called on a thread that has one.
        mHandler = new Handler();
    }

    @Override
    protected Object createHeartBeatMessage() {
        return LiveMessage.createHeartBeatMessage(AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
    }

    @Override
    protected Object parseMessage(byte[] bytes) throws Exception {

        return this.mObjectMapper.readValue(bytes,PkMessage2.class);
    }

    @Override
    public String getTag() {
        return "pk";
    }

    public static PkSocketClient create()
    {
        return new PkSocketClient();
    }

    public void connect (CommonVideo video,String url)
    {
        // An empty or null url makes connect do nothing, so no connection is attempted.
        if(!TextUtils.isEmpty(url))
        {
            if(url.startsWith("wss://"))
            {
                url = String.format("wss://%s/access",url.replace("wss://",""));
            }
            else if(url.startsWith("ws://"))
            {
                url = String.format("wss://%s/access",url.replace("ws://",""));
            }else
            {
                // 纯IP地址使用ws，域名使用wss
                String un = url.replace(".","");
                if(!TextUtils.isDigitsOnly(un))
                {
                    url = String.format("wss://%s/access",url);
                }else
                {
                    url = String.format("ws://%s/access",url);
                }
            }

            Map<String,String> params = new HashMap<>();

            // video must be non-null here, even though only author is null-checked.
            params.put("room_id",Long.toString(video.room_id));
            params.put("room_type","1");
            params.put("encoding","text");
            params.put("source",""+AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
            params.put("source_id",""+AppHelper.getInstance().getUserInfoProvider().getUserId());

            // With no author, the anchor_id and anchor_source parameters are left out.
            if(video.author != null)
            {
                params.put("anchor_id",""+video.author.getOriginId());
                params.put("anchor_source",""+video.author.getOrigin());
            }

            // RequestManager.convertParams merges the parameters into the URL using the LIVE_SALT
            // constant before the socket opens.
            super.connect(RequestManager.convertParams(url,params,0,RequestManager.LIVE_SALT));
        }
    }
}
