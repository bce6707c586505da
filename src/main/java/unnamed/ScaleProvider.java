/*
 * Maps one float to another through scale, a single-method interface.
 */
package unnamed;

public interface ScaleProvider {
    float scale(float value);
}
