/*
 * Gson type token for reading a OneVsOne value that also keeps a reference to the UserPageFragment
 * it was created for.
 */
package qsbk.app.remix.ui.user;

import com.google.gson.reflect.TypeToken;

import qsbk.app.core.model.OneVsOne;

class OneVsOneTypeToken extends TypeToken<OneVsOne> {
    final UserPageFragment outerFragment;

    OneVsOneTypeToken(UserPageFragment fragment) {
        super();
        outerFragment = fragment;
    }
}
