/*
 * Plain holder that pairs an integer conf_ver with a list of UserExtra entries in the field ls.
 */
package qsbk.app.remix.ui.user.edit;

import java.util.List;

import qsbk.app.core.model.UserExtra;

public class UserExtraConfig {
    public int conf_ver;
    public List<UserExtra> ls;
}
