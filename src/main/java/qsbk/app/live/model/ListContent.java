/*
 * Payload holding a list of MicUserInfo entries in the field ms.
 */
package qsbk.app.live.model;

import java.util.List;

public class ListContent extends LiveBaseContent{
    public List<MicUserInfo> ms;
}
