/*
 * Keeps its own copy of a Rect, so later changes to the source don't reach it.
 */
package unnamed;

import android.graphics.Rect;

public final class BoundsBox {
    public final Rect rect;

    public BoundsBox(Rect rect) {
        this.rect = new Rect(rect);
    }
}
