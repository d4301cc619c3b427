/*
 * Holds one big question of a marking task: its id and title, a list of strings, and the small
 * questions marked under it, which are the unit the marking screens step through.
 */
package com.ralrinex.piyue.marking.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.ArrayList;

/**
 * 大题集合，含有一个大题下的所有小题
 */
public class MarkBigItemBean extends BaseBean
{

	private static final long serialVersionUID = 1049266839211201187L;
	public int bigItemId;
	public String bigItemTitle;
	public ArrayList<String> parentList;
	public ArrayList<MarkSmallItemBean> smallItemList;

	/**
	 * Prints all four fields, and each small item in the list through its own toString.
	 */
	@Override
	public String toString() {
		return "MarkBigItemBean{" +
				"bigItemId=" + bigItemId +
				", bigItemTitle='" + bigItemTitle + '\'' +
				", parentList=" + parentList +
				", smallItemList=" + smallItemList +
				'}';
	}
}
