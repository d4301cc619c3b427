/*
 * Callback that hands back a request's int tag with either the raw response text or a
 * ResultErrorBean.
 */
package com.ralrinex.piyue.utils.http;

/**
 * 网络请求回调接口
 */
public interface HttpResultWithTag {
    public void responseSuccess(int requetTag,String result);
    public void responseFail(int requetTag,ResultErrorBean resultErrorBean);
}
