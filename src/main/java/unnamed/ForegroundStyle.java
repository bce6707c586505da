package unnamed;

/**
 * Supplies a default float value and a color packed into a long.
 */
public interface ForegroundStyle {
    float defaultValue();

    long getColor();
}
