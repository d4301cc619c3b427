/*
 * Holds the list of subjects carried in a BaseBean-derived response.
 */
package com.ralrinex.piyue.history.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.List;

public class HistorySubjectsBean extends BaseBean {
    public List<HistorySubject> subjectItems;
}
