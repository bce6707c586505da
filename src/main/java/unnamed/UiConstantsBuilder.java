/*
 * Builds the UI manager constants map: one nested map per view manager, keyed by its name. Entries
 * keep list order because LinkedHashMap preserves insertion order.
 */
package unnamed;

import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UiConstantsBuilder {

    private UiConstantsBuilder() {
    }

    // One entry per view manager, under its name.
    public static LinkedHashMap build(List viewManagers, Map catalystSettings, Map extraConstants) {
        LinkedHashMap constants = new LinkedHashMap();
        for (Object manager : viewManagers) {
            // The cast throws ClassCastException for any element that is not a ViewManager.
            ViewManager viewManager = (ViewManager) manager;
            // Passes extras and settings in buildForViewManager's parameter order, which differs
            // from build's own. When two managers share a name, the entry keeps its first position
            // but holds the later manager's map.
            constants.put(viewManager.getName(), buildForViewManager(viewManager, extraConstants, catalystSettings));
        }
        return constants;
    }

    // The view manager's exported constants under "Constants", then the extra entries and the settings.
    public static LinkedHashMap buildForViewManager(ViewManager viewManager, Map extraConstants, Map catalystSettings) {
        LinkedHashMap constants = new LinkedHashMap();
        Map exported = viewManager.getExportedViewConstants();
        if (exported != null) {
            constants.put("Constants", exported);
        }
        if (extraConstants != null) {
            // Later puts win on a shared key: extras holding a Constants key replace the exported
            // map, and settings replace both. With exported {size=2} and settings {x=1}, the
            // result is {Constants={size=2}, x=1}.
            constants.putAll(extraConstants);
        }
        if (catalystSettings != null) {
            constants.putAll(catalystSettings);
        }
        return constants;
    }
}
