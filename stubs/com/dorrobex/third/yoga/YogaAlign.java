// Stand-in for the maker's vendored copy of the Yoga layout types (not served under this
// package): the constants that YogaConverter names.
package com.dorrobex.third.yoga;

public enum YogaAlign {
    AUTO, FLEX_START, CENTER, FLEX_END, STRETCH, BASELINE, SPACE_BETWEEN, SPACE_AROUND
}
