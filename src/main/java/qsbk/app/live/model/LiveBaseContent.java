/*
 * Common base for message payloads; each content class here that extends it inherits the user
 * field u along with m and z.
 */
package qsbk.app.live.model;

import java.util.List;

public class LiveBaseContent {
    public UserInfo u;

    public String m;

    public List<String> z;
}
