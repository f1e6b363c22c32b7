/*
 * Orders PiaoXin objects by publish time, earliest first, for raw (untyped) sorting.
 */
package com.pridavan.util;

import com.melrirel.common.msg.PiaoXin;

import java.util.Calendar;
import java.util.Comparator;

public class PiaoComparator_Time implements Comparator {

	public int compare(Object o1, Object o2) {
		PiaoXin msg1 = (PiaoXin)o1;
		PiaoXin msg2 = (PiaoXin)o2;
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTimeInMillis(msg1.getPublishDate());
		c2.setTimeInMillis(msg2.getPublishDate());
		// Equal times give 0. Casting fails with ClassCastException if either argument is not a
		// PiaoXin.
		return  c1.before(c2)?-1:c1.after(c2)?1:0;
	}

}
