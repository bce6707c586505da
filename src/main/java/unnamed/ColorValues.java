package unnamed;

public final class ColorValues {

    public static final int stability = 0;

    // Packed color value meaning "no color given".
    public static final long unspecified = 16L;

    private ColorValues() {
    }
}
