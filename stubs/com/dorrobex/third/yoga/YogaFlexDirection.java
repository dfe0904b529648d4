// Stand-in for the maker's vendored copy of the Yoga layout types (not served under this
// package): the constants that YogaConverter names.
package com.dorrobex.third.yoga;

public enum YogaFlexDirection {
    COLUMN, COLUMN_REVERSE, ROW, ROW_REVERSE
}
