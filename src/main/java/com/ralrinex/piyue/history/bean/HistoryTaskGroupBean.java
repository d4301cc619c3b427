/*
 * Holds a named group of task items together with its count and average time. tasksCount is a
 * String, while averageTime is an int.
 */
package com.ralrinex.piyue.history.bean;

import java.io.Serializable;
import java.util.List;

public class HistoryTaskGroupBean implements Serializable {
    private static final long serialVersionUID = 4633481373466079235L;
    public int averageTime;
    public String groupName;
    public String tasksCount;
    public List<HistoryTaskItemsBean> taskItems;
}
