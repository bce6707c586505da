/*
 * Four pointer-event modes; ServiceNoticeHelper.ENUM_CONVERTER turns a constant into its name.
 */
package unnamed;

public enum PointerEventsMode {
    NONE,
    BOX_NONE,
    BOX_ONLY,
    AUTO
}
