/*
 * Single shared instance that reads an activity's current window bounds from its WindowManager;
 * getCurrentWindowMetrics needs API 30.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;

public final class BoundsCalculators {

    private static final BoundsCalculators INSTANCE = new BoundsCalculators();

    public static BoundsCalculators get() {
        return INSTANCE;
    }

    public Rect computeCurrentBounds(Activity activity) {
        return activity.getWindowManager().getCurrentWindowMetrics().getBounds();
    }
}
