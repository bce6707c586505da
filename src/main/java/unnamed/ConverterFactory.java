package unnamed;

/**
 * A converter maps values and names the type it returns.
 */
public interface ConverterFactory extends ValueMapper, ReturnTypeProvider {
}
