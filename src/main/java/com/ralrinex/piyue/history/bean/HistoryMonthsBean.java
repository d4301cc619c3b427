/*
 * Holds a list of month strings. getData builds a fixed list of nine six-digit strings in
 * descending order, without any request, and wraps it in a new bean.
 */
package com.ralrinex.piyue.history.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryMonthsBean extends BaseBean{
    public List<String> monthItems;

    public HistoryMonthsBean(List<String> monthItems) {
        this.monthItems = monthItems;
    }

    /**
     * Each call builds a new list, so callers can change the result without affecting other
     * callers.
     */
    public static HistoryMonthsBean getData(){
        List<String> monthItems= new ArrayList<>();
        monthItems.add("201607");
        monthItems.add("201606");
        monthItems.add("201605");
        monthItems.add("201604");
        monthItems.add("201603");
        monthItems.add("201602");
        monthItems.add("201512");
        monthItems.add("201511");
        monthItems.add("201509");
        return new HistoryMonthsBean(monthItems);
    }
}
