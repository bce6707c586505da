/*
 * Returns a float density for a given Context.
 */
package unnamed;

import android.content.Context;

public interface DensityProvider {
    float density(Context context);
}
