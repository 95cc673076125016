package qsbk.app.live.model;

import qsbk.app.core.model.User;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;

/** The host side for the message tests: one signed-in user; navigation does nothing. */
class RoomUser {
    /** Signs in a user with the given id and origin as the app's current user. */
    static User signIn(long id, long origin) {
        User user = new User();
        user.origin_id = id;
        user.origin = origin;
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(user, "room-token"));
        return user;
    }
}
