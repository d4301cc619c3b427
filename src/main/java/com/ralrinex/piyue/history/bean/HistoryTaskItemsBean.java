/*
 * Holds one task record: its id, subject name, completion time, cost time and right rate.
 */
package com.ralrinex.piyue.history.bean;

import java.io.Serializable;

public class HistoryTaskItemsBean implements Serializable {
    private static final long serialVersionUID = -3121328535459332180L;
    public String completeTime;
    public int costTime;
    public int rightRate;
    public String subjectName;
    public String taskId;
}
