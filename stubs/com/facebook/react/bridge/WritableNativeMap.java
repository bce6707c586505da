// Stand-in for React Native's WritableNativeMap, a map held in native memory: here a Java map.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap extends HashMap<String, Object> {
}
