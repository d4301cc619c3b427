// Stand-in for Umeng's push SDK (com.umeng.message), which no registry serves: a pushed message.
package com.umeng.message.entity;

public class UMessage {

	/** 通知样式编号 */
	public int builder_id;
	/** 自定义消息的内容 */
	public String custom;
}
