// Stand-in for the navigation library's controller lookup, under its shrunk name:
// the controller the view or one of its parents holds, or null.
package d.i.b;

import android.view.View;

public class c_2 {
    // The tag key a navigation host would store its controller under; this app sets none.
    public static final int NAV_CONTROLLER_TAG = 0x7f0fffff;

    public static Object v(View view) {
        while (view != null) {
            Object controller = view.getTag(NAV_CONTROLLER_TAG);
            if (controller != null) {
                return controller;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }
}
