// Stand-in for React Native's ReactMarker: the markers logged, in order.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public final class ReactMarker {

    public static final List<ReactMarkerConstants> logged = new ArrayList<>();

    private ReactMarker() {
    }

    public static synchronized void logMarker(ReactMarkerConstants name) {
        // React Native hands markers to listeners; this stub only appends them.
        logged.add(name);
    }
}
