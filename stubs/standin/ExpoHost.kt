// Stand-in for the Expo runtime's part: creates a module on the application context and calls its
// functions by name, converting JS numbers to the declared Int or Double as the runtime does.
package standin

import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module

/**
 * Converts only Int and Double arguments; the Expo runtime also converts records, enums and lists.
 */
object ExpoHost {
    @JvmStatic
    fun <T : Module> load(module: T, context: Context): T = module.apply { appContext = AppContext(context) }

    @JvmStatic
    fun call(module: Module, name: String, vararg args: Any?): Any? {
        val function = requireNotNull(module.definition().functions[name]) { "No function $name" }
        require(args.size == function.parameterTypes.size) { "$name takes ${function.parameterTypes.size} arguments" }
        val converted = Array(args.size) { i ->
            val value = args[i]
            when (function.parameterTypes[i]) {
                Int::class.javaObjectType, Int::class.javaPrimitiveType -> (value as Number).toInt()
                Double::class.javaObjectType, Double::class.javaPrimitiveType -> (value as Number).toDouble()
                else -> value
            }
        }
        return function.body(converted)
    }
}
