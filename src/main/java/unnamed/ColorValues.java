package unnamed;

/**
 * Holds a constant only, and its private constructor prevents instances.
 */
public final class ColorValues {

    // Packed color value meaning "no color given".
    public static final long unspecified = 16L;

    private ColorValues() {
    }
}
