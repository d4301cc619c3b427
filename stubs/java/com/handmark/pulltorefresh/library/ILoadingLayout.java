// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves: the labels
// of a pull header or footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** 刚拉时的提示 */
	void setPullLabel(CharSequence pullLabel);

	/** 刷新时的提示 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** 拉到够远时的提示 */
	void setReleaseLabel(CharSequence releaseLabel);
}
