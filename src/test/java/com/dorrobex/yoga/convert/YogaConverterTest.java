/*
 * Unit tests of the converter that maps integer style codes to Yoga layout enums and parses style
 * strings into YogaValues. Codes outside each enum's range are checked to fall back to a default,
 * and that default differs between the converters.
 */
package com.dorrobex.yoga.convert;

import static org.junit.Assert.assertEquals;

import com.dorrobex.third.yoga.YogaAlign;
import com.dorrobex.third.yoga.YogaDisplay;
import com.dorrobex.third.yoga.YogaFlexDirection;
import com.dorrobex.third.yoga.YogaJustify;
import com.dorrobex.third.yoga.YogaOverflow;
import com.dorrobex.third.yoga.YogaPositionType;
import com.dorrobex.third.yoga.YogaUnit;
import com.dorrobex.third.yoga.YogaValue;
import com.dorrobex.third.yoga.YogaWrap;

import org.junit.Test;

public class YogaConverterTest {

    @Test
    public void stylesCodesBecomeYogaValuesWithTheirDefaults() {
        assertEquals(YogaFlexDirection.ROW_REVERSE, YogaConverter.toFlexDirection(1));
        assertEquals(YogaFlexDirection.COLUMN_REVERSE, YogaConverter.toFlexDirection(3));
        // Code 9 is out of range for direction and gives COLUMN.
        assertEquals(YogaFlexDirection.COLUMN, YogaConverter.toFlexDirection(9));
        assertEquals(YogaWrap.WRAP_REVERSE, YogaConverter.toWrap(2));
        assertEquals(YogaWrap.NO_WRAP, YogaConverter.toWrap(7));
        // For alignSelf, -1 gives AUTO and 4 gives STRETCH; the same small code means different
        // things per converter, for example 3 is FLEX_START here but BASELINE for alignItems.
        assertEquals(YogaAlign.AUTO, YogaConverter.toAlignSelf(-1));
        assertEquals(YogaAlign.STRETCH, YogaConverter.toAlignSelf(4));
        assertEquals(YogaAlign.FLEX_START, YogaConverter.toAlignSelf(3));
        assertEquals(YogaAlign.BASELINE, YogaConverter.toAlignItems(3));
        // For alignItems, 5 gives AUTO, while -1 falls back to FLEX_START.
        assertEquals(YogaAlign.AUTO, YogaConverter.toAlignItems(5));
        assertEquals(YogaAlign.FLEX_START, YogaConverter.toAlignItems(-1));
        assertEquals(YogaJustify.SPACE_EVENLY, YogaConverter.toJustify(5));
        assertEquals(YogaJustify.FLEX_START, YogaConverter.toJustify(6));
        assertEquals(YogaAlign.SPACE_BETWEEN, YogaConverter.toAlignContent(3));
        // For alignContent, 6 is still AUTO, and 7 is past the range and falls back to FLEX_START.
        assertEquals(YogaAlign.AUTO, YogaConverter.toAlignContent(6));
        assertEquals(YogaAlign.FLEX_START, YogaConverter.toAlignContent(7));
        assertEquals(YogaOverflow.SCROLL, YogaConverter.toOverflow(2));
        assertEquals(YogaOverflow.VISIBLE, YogaConverter.toOverflow(3));
        // Display has two values: 1 is NONE, and 2 falls back to FLEX.
        assertEquals(YogaDisplay.NONE, YogaConverter.toDisplay(1));
        assertEquals(YogaDisplay.FLEX, YogaConverter.toDisplay(2));
        assertEquals(YogaPositionType.RELATIVE, YogaConverter.toPositionType(5));
        // Codes 0, 1 and 2 round-trip through toPositionType and positionTypeToInt; 5 only maps
        // one way, to RELATIVE.
        for (int code = 0; code < 3; code++) {
            assertEquals(code, YogaConverter.positionTypeToInt(YogaConverter.toPositionType(code)));
        }
    }

    @Test
    public void styleValuesAreParsedWithTheirUnits() {
        // A trailing percent sign selects PERCENT with the number before it as the value, a bare
        // number gives POINT, and "auto" gives the AUTO unit.
        YogaValue percent = YogaConverter.parseValue("50%");
        assertEquals(YogaUnit.PERCENT, percent.unit);
        assertEquals(50f, percent.value, 0f);
        YogaValue points = YogaConverter.parseValue("12");
        assertEquals(YogaUnit.POINT, points.unit);
        assertEquals(12f, points.value, 0f);
        assertEquals(YogaUnit.AUTO, YogaConverter.parseValue("auto").unit);
        assertEquals(7.5f, YogaConverter.parseFloat("7.5"), 0f);
    }
}
