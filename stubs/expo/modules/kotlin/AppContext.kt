// Stand-in for Expo modules core's AppContext: what the runtime hands a module, here only its React context.
package expo.modules.kotlin

import android.content.Context

class AppContext(val reactContext: Context?)
