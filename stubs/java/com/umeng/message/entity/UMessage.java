// Stand-in for Umeng's push SDK (com.umeng.message), which no registry serves: a pushed message.
package com.umeng.message.entity;

public class UMessage {

	/** 自定义消息的内容 */
	public String custom;
}
