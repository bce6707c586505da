// Stand-in for Expo modules core's Promise: the JS promise an async module call settles.
package expo.modules.kotlin

interface Promise {
    fun resolve(value: Any?)

    fun reject(code: String, message: String?, cause: Throwable?)
}
