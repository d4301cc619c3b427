/*
 * Submitted results for one big question, keyed by its id.
 */
package com.ralrinex.piyue.marking.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.ArrayList;

public class SubmitBigItemBean extends BaseBean
{
	public int bigItemId;
	public ArrayList<SubmitSamllItemBean> smallItemList;
}
