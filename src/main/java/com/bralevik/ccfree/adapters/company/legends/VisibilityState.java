/*
 * Turns a status code into whether a company row shows its icon.
 */
package com.bralevik.ccfree.adapters.company.legends;

public enum VisibilityState {
    VISIBLE(0),
    INVISIBLE(1);

    VisibilityState(int value) {
    }

    /**
     * Only 0 gives VISIBLE; 1, 7 or any other code gives INVISIBLE.
     */
    public static VisibilityState fromCode(int code) {
        if (code == 0) return VISIBLE;

        return INVISIBLE;
    }
}
