/*
 * Return kinds a ReturnTypeProvider reports, either STRING or UNKNOWN.
 */
package unnamed;

public enum ValueType {
    STRING,
    UNKNOWN
}
