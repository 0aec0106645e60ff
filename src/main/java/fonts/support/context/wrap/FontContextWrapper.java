package fonts.support.context.wrap;

import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Wraps an activity's base context so its views use the bundled font set in ValnevioApplication.
 */
public class FontContextWrapper {

    public static Context wrap(Context base) {
        return CalligraphyContextWrapper.wrap(base);
    }
}
