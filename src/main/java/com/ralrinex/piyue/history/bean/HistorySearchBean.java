/*
 * Holds one page of task items, with hasMore showing whether further pages exist.
 */
package com.ralrinex.piyue.history.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.List;

public class HistorySearchBean extends  BaseBean{
    public boolean hasMore;
    public List<HistoryTaskItemsBean> taskItems;
}
