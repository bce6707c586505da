/*
 * Category enum for property descriptors, with UI_SETTINGS as its only constant.
 */
package unnamed;

public enum PropertyCategories {
    UI_SETTINGS
}
