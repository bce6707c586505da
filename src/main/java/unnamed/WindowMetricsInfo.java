/*
 * Immutable pair of a window's bounds box and a density value.
 */
package unnamed;

public final class WindowMetricsInfo {
    public final BoundsBox bounds;
    public final float density;

    public WindowMetricsInfo(BoundsBox bounds, float density) {
        this.bounds = bounds;
        this.density = density;
    }
}
