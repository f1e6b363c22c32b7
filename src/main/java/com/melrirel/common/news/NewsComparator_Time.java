/*
 * Orders news by date with o2's date passed first, the reverse of CompareUtils.compare's order; if
 * either item is null the two compare as equal.
 */
package com.melrirel.common.news;

import com.melrirel.common.util.CompareUtils;

import java.util.Comparator;

public class NewsComparator_Time implements Comparator<NNews> {

    @Override
    public int compare(NNews o1, NNews o2) {
        if (o2 != null && o1 != null) {
            return CompareUtils.compare(o2.getDate(), o1.getDate());
        } else
            return 0;
    }

}
