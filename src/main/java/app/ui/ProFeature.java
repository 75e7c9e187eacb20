/*
 * Eleven constants whose ordinals follow declaration order, from BANNER at 0 to EXIT at 10.
 */
package app.ui;

public enum ProFeature {
    BANNER,
    STICKERS,
    INTRO,
    SAVE,
    LAYOUTS,
    SEARCH,
    FILTERS,
    LOYAL_PRO,
    DISCOUNT,
    INSTEAD_OF_ADS,
    EXIT;

    private ProFeature() {
    }
}
