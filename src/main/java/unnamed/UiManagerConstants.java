/*
 * Builds the constants that the UI manager and individual view managers expose, wrapping each
 * build in a trace section. The UI manager variant also logs start and end markers.
 */
package unnamed;

import android.os.Trace;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UiManagerConstants {

    public static LinkedHashMap getConstantsForUiManager(List viewManagers, Map catalystSettings, Map extraConstants) {
        ReactMarker.logMarker(ReactMarkerConstants.CREATE_UI_MANAGER_MODULE_CONSTANTS_START);
        Trace.beginSection(ExpoLogger.traceName("CreateUIManagerConstants"));
        try {
            // Empty maps are passed on as null. finally ends the trace and logs the end marker
            // even when building throws.
            return UiConstantsBuilder.build(viewManagers, MapChecks.hasEntries(catalystSettings) ? catalystSettings : null, MapChecks.hasEntries(extraConstants) ? extraConstants : null);
        } finally {
            Trace.endSection();
            ReactMarker.logMarker(ReactMarkerConstants.CREATE_UI_MANAGER_MODULE_CONSTANTS_END);
        }
    }

    public static WritableNativeMap getConstantsForViewManager(ViewManager viewManager, Map catalystSettings) {
        Trace.beginSection(ExpoLogger.traceName("UIManagerModule.getConstantsForViewManager"));
        try {
            // Passes null as the second argument and logs no markers, unlike
            // getConstantsForUiManager.
            return Arguments.makeNativeMap(UiConstantsBuilder.buildForViewManager(viewManager, null, MapChecks.hasEntries(catalystSettings) ? catalystSettings : null));
        } finally {
            Trace.endSection();
        }
    }
}
