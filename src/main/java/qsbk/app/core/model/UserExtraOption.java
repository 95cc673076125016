/*
 * A selectable option; toString returns name, so string conversion shows the name, or null if
 * unset.
 */
package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

public class UserExtraOption implements Serializable{

    public String id;
    public String name;
    public String icon;

    public List<String> select;

    @Override
    public String toString() {
        return name;
    }
}
