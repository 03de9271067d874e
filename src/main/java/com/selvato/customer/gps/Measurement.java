package com.selvato.customer.gps;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Measurement {
    public static final int    HOUR_MULTIPLIER = 3600;
    public static final double[] UNIT_MULTIPLIERS;
    public static final int    INDEX_KM = 0;
    public static final int    INDEX_MILES = 1;
 
    // multiplies meters to one of the desired units
    static {
        UNIT_MULTIPLIERS = new double[]{
                .001, // one kilometer is 1000 meters
                0.000621371192 // one mile is 1609.344 meters
        };
    }
 
    public static double roundDecimal(final double value,
            final int decimalPlace) {
 
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

}
