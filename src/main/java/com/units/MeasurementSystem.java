package com.units;

import java.util.Locale;

/**
 * The unit system people use where the device's locale points: the United States, Liberia and
 * Myanmar measure in pounds and fluid ounces, everyone else in kilograms and millilitres.
 */
public enum MeasurementSystem {
    METRIC,
    IMPERIAL;

    public static MeasurementSystem current() {
        // Only the country part of the locale counts, not the language, so en_GB gives METRIC and
        // es_US gives IMPERIAL.
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return IMPERIAL;
        }
        return METRIC;
    }
}
