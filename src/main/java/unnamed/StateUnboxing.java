/*
 * Unwraps one ValueHolder layer; any other value, null included, is returned unchanged.
 */
package unnamed;

public final class StateUnboxing {

    private StateUnboxing() {
    }

    public static Object unbox(Object state) {
        return state instanceof ValueHolder ? ((ValueHolder) state).value : state;
    }
}
