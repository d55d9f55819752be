/*
 * Room type converters: a Date is stored as epoch milliseconds and a String array as one
 * comma-joined string, and null passes through unchanged both ways.
 */
package com.rendavex.transgate.entity;

import androidx.room.TypeConverter;

import java.util.Date;

public class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static String fromStringArray(String[] hrCondition) {
        if (hrCondition == null) return null;
        return String.join(",", hrCondition);
    }

    @TypeConverter
    public static String[] toStringArray(String hrConditionString) {
        if (hrConditionString == null) return null;
        if (hrConditionString.isEmpty()) return new String[0];
        // The limit of -1 keeps trailing empty elements, so "a," splits back to two elements, "a"
        // and "".
        return hrConditionString.split(",", -1);
    }
}
