// Stand-in for the support library's Fragment type. ARouter's route processor looks this type up by
// name when it generates the route tables; the app itself uses androidx.fragment and never this class.
package android.support.v4.app;

public class Fragment {
}
