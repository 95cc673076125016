/*
 * Checks how BaseResponse reads a JSON reply, both when JsonResponseCallback builds it from a
 * JSONObject and when it is built directly by its constructor. The first test maps the whole
 * top-level object to a CommonVideo. It also maps named keys to a User or a list, reads simple
 * values and raw sub-objects, and compares the kept raw text. The second test shows that absent
 * keys, or values of the wrong shape, give null, zero, an empty string, false or the supplied
 * default.
 */
package qsbk.app.core.net.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.request.JsonResponseCallback;

public class BaseResponseTest {

    @Test
    public void readsTheWholeReplyKeysAndLists() throws Exception {
        JSONObject json = new JSONObject("{\"err\":0,\"id\":5,\"room_id\":9,\"content\":\"hi\","
                + "\"author\":{\"origin\":1,\"origin_id\":3,\"headurl\":\"u\"},"
                + "\"user\":{\"name\":\"n\"},\"feeds\":[{\"id\":1},{\"id\":2}],\"c\":true}");
        // A one-element array lets the anonymous callback hand the response out. It is read right
        // after onSuccess(json) returns, so that call delivers it before returning.
        final BaseResponse[] got = new BaseResponse[1];
        new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                got[0] = response;
            }
        }.onSuccess(json);
        BaseResponse response = got[0];

        // With no key, the whole object is mapped: id 5 becomes the video id and the author's
        // origin_id 3 becomes the author id.
        CommonVideo video = response.getResponse(new TypeToken<CommonVideo>() {});
        assertEquals(5, video.id);
        assertTrue(video.isLiveVideo());
        assertEquals(3, video.getAuthorId());
        assertEquals("u", video.getAuthorAvatar());
        assertEquals("n", response.getResponse("user", new TypeToken<User>() {}).getName());
        List<CommonVideo> feeds = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {});
        assertEquals(2, feeds.get(1).id);
        assertTrue(response.getSimpleDataBoolean("c"));
        assertEquals("n", response.getData("user").optString("name"));
        assertEquals(json.toString(), response.response);
    }

    @Test
    public void missingOrMalformedValuesGiveNullOrDefaults() throws Exception {
        // "user" holds a string instead of an object, and "n" holds text that is not a number.
        BaseResponse response = new BaseResponse(new JSONObject("{\"user\":\"not an object\",\"n\":\"x\"}"));
        assertNull(response.getResponse("user", new TypeToken<User>() {}));
        assertNull(response.getResponse("absent", new TypeToken<User>() {}));
        assertNull(response.getListResponse("user", new TypeToken<List<User>>() {}));
        // "x" cannot be read as an int, so the default 0 comes back.
        assertEquals(0, response.getSimpleDataInt("n"));
        assertEquals("", response.getSimpleDataStr("absent"));
        assertFalse(response.contains("absent"));
        assertEquals(-1, response.optInt("absent", -1));
    }
}
