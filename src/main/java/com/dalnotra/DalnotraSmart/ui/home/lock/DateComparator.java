/*
 * Orders StateDetail2 entries newest first by parsing getWhen() as epoch milliseconds. For
 * example, "2000" versus "1000" returns -1, so 2000 sorts first, and non-numeric values throw
 * NumberFormatException.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import com.dalnotra.DalnotraSmart.bean.StateDetail2;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator {

    public int compare(Object object1, Object object2) {
        StateDetail2 p1 = (StateDetail2) object1;
        StateDetail2 p2 = (StateDetail2) object2;
        Date date1 = new Date(Long.parseLong(p1.getWhen()));
        Date date2 = new Date(Long.parseLong(p2.getWhen()));
        return date1.after(date2) ? -1 : date1.before(date2) ? 1 : 0;
    }
}
