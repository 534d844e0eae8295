// Stand-in for the maker's SDK: rounds numbers half-up to a number of decimals.
package com.core.sdk.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil
{
    /** Two decimals, e.g. 12.345 gives 12.35. */
    public static Float formatNumber(double value)
    {
        return formatNumber((float) value, 2);
    }

    public static float formatNumber(float value, int scale)
    {
        if (Float.isNaN(value) || Float.isInfinite(value))
            return value;
        return new BigDecimal(Float.toString(value)).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).floatValue();
    }
}
