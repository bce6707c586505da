// Stand-in for React Native's Arguments: a Java map turned into a native map, nested maps too.
package com.facebook.react.bridge;

import java.util.Map;

public final class Arguments {

    private Arguments() {
    }

    public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                // Lists stay unconverted here; React Native converts lists and arrays too.
                nativeMap.put(entry.getKey(), value instanceof Map ? makeNativeMap((Map<String, Object>) value) : value);
            }
        }
        return nativeMap;
    }
}
