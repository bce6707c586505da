/*
 * Computes a window's metrics for an activity, given a density provider.
 */
package unnamed;

import android.app.Activity;

public interface WindowBoundsCalculator {
    WindowMetricsInfo computeBounds(Activity activity, DensityProvider density);
}
