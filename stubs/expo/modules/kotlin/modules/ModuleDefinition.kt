// Stand-in for Expo modules core's module definition DSL: Name, AsyncFunction with 0 to 5 typed
// parameters and Function, recorded with their declared parameter types for the host to call.
package expo.modules.kotlin.modules

class ModuleFunction(val parameterTypes: List<Class<*>>, val async: Boolean, val body: (Array<Any?>) -> Any?)

class ModuleDefinitionData(val name: String, val functions: Map<String, ModuleFunction>)

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder {
    @PublishedApi
    internal var name = ""

    @PublishedApi
    internal val functions = LinkedHashMap<String, ModuleFunction>()

    fun Name(name: String) {
        this.name = name
    }

    fun AsyncFunction(name: String, body: () -> Any?) {
        functions[name] = ModuleFunction(emptyList(), true) { body() }
    }

    inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0) -> Any?) {
        // Here each argument is only cast to its declared type, where Expo converts JS values
        // through its type converters.
        functions[name] = ModuleFunction(listOf(P0::class.java), true) { body(it[0] as P0) }
    }

    inline fun <reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> Any?) {
        functions[name] = ModuleFunction(listOf(P0::class.java, P1::class.java), true) { body(it[0] as P0, it[1] as P1) }
    }

    inline fun <reified P0, reified P1, reified P2> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> Any?) {
        functions[name] = ModuleFunction(listOf(P0::class.java, P1::class.java, P2::class.java), true) {
            body(it[0] as P0, it[1] as P1, it[2] as P2)
        }
    }

    inline fun <reified P0, reified P1, reified P2, reified P3> AsyncFunction(name: String, crossinline body: (P0, P1, P2, P3) -> Any?) {
        functions[name] = ModuleFunction(listOf(P0::class.java, P1::class.java, P2::class.java, P3::class.java), true) {
            body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3)
        }
    }

    inline fun <reified P0, reified P1, reified P2, reified P3, reified P4> AsyncFunction(
        name: String,
        crossinline body: (P0, P1, P2, P3, P4) -> Any?,
    ) {
        functions[name] = ModuleFunction(listOf(P0::class.java, P1::class.java, P2::class.java, P3::class.java, P4::class.java), true) {
            body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3, it[4] as P4)
        }
    }

    /**
     * Expo's Function also accepts typed parameters; here only a parameterless one exists.
     */
    fun Function(name: String, body: () -> Any?) {
        functions[name] = ModuleFunction(emptyList(), false) { body() }
    }

    fun build() = ModuleDefinitionData(name, functions)
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block).build()
