// Stand-in for React Native's ViewManager: its name and its exported view constants.
package com.facebook.react.uimanager;

import java.util.Map;

public abstract class ViewManager {

    public abstract String getName();

    public abstract Map<String, Object> getExportedViewConstants();
}
