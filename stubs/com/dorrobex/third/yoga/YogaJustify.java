// Stand-in for the maker's vendored copy of the Yoga layout types (not served under this
// package): the constants that YogaConverter names.
package com.dorrobex.third.yoga;

public enum YogaJustify {
    FLEX_START, CENTER, FLEX_END, SPACE_BETWEEN, SPACE_AROUND, SPACE_EVENLY
}
