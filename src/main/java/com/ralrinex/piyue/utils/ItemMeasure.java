package com.ralrinex.piyue.utils;

/**
 * 可以得到 控件高度和宽度的数据
 * 
 */
public class ItemMeasure {
	/**
	 * 控件的宽
	 */
	public int itemW;
	/**
	 * 控件的高
	 */
	public int itemH;

	@Override
	public String toString() {
		return "ItemMeasure [itemW=" + itemW + ", itemH=" + itemH + "]";
	}

	/**
	 * 
	 * @param itemW
	 *            控件的宽
	 * @param itemH
	 *            控件的高
	 */
	public ItemMeasure(int itemW, int itemH) {
		this.itemW = itemW;
		this.itemH = itemH;
	}
}
