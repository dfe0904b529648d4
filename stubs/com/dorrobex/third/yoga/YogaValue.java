// Stand-in for the maker's vendored copy of the Yoga layout types (not served under this
// package): a style length, its number and its unit.
package com.dorrobex.third.yoga;

public class YogaValue {
    public final float value;
    public final YogaUnit unit;

    public YogaValue(float value, YogaUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    /** "auto" is auto, "N%" is N percent, a number is N points, null or "undefined" undefined. */
    public static YogaValue parse(String s) {
        if (s == null || "undefined".equals(s)) {
            return new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
        }
        if ("auto".equals(s)) {
            return new YogaValue(Float.NaN, YogaUnit.AUTO);
        }
        if (s.endsWith("%")) {
            return new YogaValue(Float.parseFloat(s.substring(0, s.length() - 1)), YogaUnit.PERCENT);
        }
        return new YogaValue(Float.parseFloat(s), YogaUnit.POINT);
    }
}
