/*
 * Copies a Date by its millisecond time; null stays null.
 */
package com.taldarex.seene.api.util;

import java.util.Date;

public abstract class DateUtils {

    public static Date clone(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

}
