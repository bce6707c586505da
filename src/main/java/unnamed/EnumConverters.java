/*
 * Static helper only; name() ignores any toString override on the constant.
 */
package unnamed;

public final class EnumConverters {

    private EnumConverters() {
    }

    // An enum crosses over as its constant's name.
    public static Object convert(Enum value) {
        return value.name();
    }
}
