// Stand-in for React Native's ReactMarkerConstants: the marker names used here.
package com.facebook.react.bridge;

public enum ReactMarkerConstants {
    CREATE_UI_MANAGER_MODULE_CONSTANTS_START,
    CREATE_UI_MANAGER_MODULE_CONSTANTS_END
}
