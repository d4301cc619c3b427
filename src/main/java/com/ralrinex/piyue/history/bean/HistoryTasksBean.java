/*
 * Holds a response made of task groups, overall totals and a hasMore flag for further pages.
 */
package com.ralrinex.piyue.history.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.List;

public class HistoryTasksBean extends BaseBean {
    private static final long serialVersionUID = -4070297216950175417L;
    public boolean hasMore;
    public int averageTime;
    public String tasksCount;
    public List<HistoryTaskGroupBean> taskGroups;
}
