// Stand-in for the NewbieGuide library's entry point, under the name the code calls it by
// (`b.b.a.a.a_2`; not served by any registry): the same as com.app.hubert.guide.NewbieGuide.
package b.b.a.a;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;

public class a_2 {
    public static Builder with(Activity activity) {
        return NewbieGuide.with(activity);
    }

    public static Builder with(Fragment fragment) {
        return NewbieGuide.with(fragment);
    }
}
