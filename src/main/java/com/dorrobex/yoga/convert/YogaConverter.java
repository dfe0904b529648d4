/*
 * Turns integer style codes into Yoga layout enums and turns a position type back into its code.
 * It also turns style strings into YogaValue. Each to* method switches on the code, and any
 * integer it doesn't list falls back to a fixed default. The same integer means different things
 * in different methods, so each code table stands apart.
 */
package com.dorrobex.yoga.convert;

import com.dorrobex.third.yoga.YogaAlign;
import com.dorrobex.third.yoga.YogaDisplay;
import com.dorrobex.third.yoga.YogaFlexDirection;
import com.dorrobex.third.yoga.YogaJustify;
import com.dorrobex.third.yoga.YogaOverflow;
import com.dorrobex.third.yoga.YogaPositionType;
import com.dorrobex.third.yoga.YogaValue;
import com.dorrobex.third.yoga.YogaWrap;

public class YogaConverter {

    /**
     * Keeps only the value field of YogaValue.parse, so the unit of the parsed value is dropped.
     */
    public static float parseFloat(String value) {
        return YogaValue.parse(value).value;
    }

    /**
     * Maps STATIC to 0, ABSOLUTE to 2, and RELATIVE or any other constant to 1, so toPositionType
     * gives those three back. A null argument throws NullPointerException at the enum switch.
     */
    public static final int positionTypeToInt(YogaPositionType positionType) {
        switch (positionType) {
            case STATIC:
                return 0;
            case ABSOLUTE:
                return 2;
        }
        return 1;
    }

    /**
     * The default is grouped with 2, so codes such as 7 or -1 give COLUMN.
     */
    public static YogaFlexDirection toFlexDirection(int direction) {
        switch (direction) {
            case 0:
                return YogaFlexDirection.ROW;
            case 1:
                return YogaFlexDirection.ROW_REVERSE;
            case 2:
            default:
                return YogaFlexDirection.COLUMN;
            case 3:
                return YogaFlexDirection.COLUMN_REVERSE;
        }
    }

    public static YogaValue parseValue(String value) {
        return YogaValue.parse(value);
    }

    /**
     * 0 and any unlisted code give NO_WRAP.
     */
    public static YogaWrap toWrap(int wrap) {
        switch (wrap) {
            case 0:
            default:
                return YogaWrap.NO_WRAP;
            case 1:
                return YogaWrap.WRAP;
            case 2:
                return YogaWrap.WRAP_REVERSE;
        }
    }

    /**
     * Here AUTO is -1 and there is no BASELINE; 3 and unlisted codes give FLEX_START.
     */
    public static final YogaAlign toAlignSelf(int align) {
        switch (align) {
            case -1:
                return YogaAlign.AUTO;
            case 0:
                return YogaAlign.FLEX_START;
            case 1:
                return YogaAlign.FLEX_END;
            case 2:
                return YogaAlign.CENTER;
            case 3:
            default:
                return YogaAlign.FLEX_START;
            case 4:
                return YogaAlign.STRETCH;
        }
    }

    /**
     * Unlike toAlignSelf, 3 gives BASELINE and AUTO is 5.
     */
    public static YogaAlign toAlignItems(int align) {
        switch (align) {
            case 0:
                return YogaAlign.FLEX_START;
            case 1:
                return YogaAlign.FLEX_END;
            case 2:
                return YogaAlign.CENTER;
            case 3:
                return YogaAlign.BASELINE;
            case 4:
                return YogaAlign.STRETCH;
            case 5:
                return YogaAlign.AUTO;
            default:
                return YogaAlign.FLEX_START;
        }
    }

    public static YogaJustify toJustify(int justify) {
        switch (justify) {
            case 0:
                return YogaJustify.FLEX_START;
            case 1:
                return YogaJustify.FLEX_END;
            case 2:
                return YogaJustify.CENTER;
            case 3:
                return YogaJustify.SPACE_BETWEEN;
            case 4:
                return YogaJustify.SPACE_AROUND;
            case 5:
                return YogaJustify.SPACE_EVENLY;
            default:
                return YogaJustify.FLEX_START;
        }
    }

    /**
     * Same integers, other meanings: 4 gives SPACE_AROUND here but STRETCH in toAlignItems, and 5
     * gives STRETCH here.
     */
    public static YogaAlign toAlignContent(int align) {
        switch (align) {
            case 0:
            default:
                return YogaAlign.FLEX_START;
            case 1:
                return YogaAlign.FLEX_END;
            case 2:
                return YogaAlign.CENTER;
            case 3:
                return YogaAlign.SPACE_BETWEEN;
            case 4:
                return YogaAlign.SPACE_AROUND;
            case 5:
                return YogaAlign.STRETCH;
            case 6:
                return YogaAlign.AUTO;
        }
    }

    public static final YogaOverflow toOverflow(int overflow) {
        switch (overflow) {
            case 0:
                return YogaOverflow.VISIBLE;
            case 1:
                return YogaOverflow.HIDDEN;
            case 2:
                return YogaOverflow.SCROLL;
        }
        return YogaOverflow.VISIBLE;
    }

    /**
     * Only 1 hides the node; every other code gives FLEX.
     */
    public static final YogaDisplay toDisplay(int display) {
        switch (display) {
            case 0:
                return YogaDisplay.FLEX;
            case 1:
                return YogaDisplay.NONE;
        }
        return YogaDisplay.FLEX;
    }

    /**
     * Unlisted codes give RELATIVE, which positionTypeToInt writes back as 1.
     */
    public static final YogaPositionType toPositionType(int position) {
        switch (position) {
            case 0:
                return YogaPositionType.STATIC;
            case 1:
                return YogaPositionType.RELATIVE;
            case 2:
                return YogaPositionType.ABSOLUTE;
        }
        return YogaPositionType.RELATIVE;
    }

}
