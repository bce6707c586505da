package unnamed;

/**
 * Four constants, with ordinals from NONE as 0 to AUTO as 3.
 */
public enum HitTestMode {
    NONE,
    BOX_NONE,
    BOX_ONLY,
    AUTO
}
