/*
 * Accepts a context in its constructor but keeps no state and has no methods.
 */
package app.util;

import android.content.Context;

public class AppConfig {
    public AppConfig(Context context) {
    }
}
