package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;

/**
 * Envelope built for the current user, whose id comes from the app's user info provider, with 206
 * as the fixed second argument and an ActionContent payload.
 */
public class EnterRoomMessage extends LiveMessageEnvelope {
    public ActionContent m = new ActionContent();

    public EnterRoomMessage(int actionId, boolean flag) {
        super(AppHelper.getInstance().getUserInfoProvider().getUserId(), 206);
        m.i = actionId;
        // The boolean is stored as a long: 1 for true, 0 for false.
        m.f = flag ? 1 : 0;
    }
}
