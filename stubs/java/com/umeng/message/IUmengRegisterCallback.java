// Stand-in for Umeng's push SDK (com.umeng.message), which no registry serves: the answer to PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onSuccess(String deviceToken);

	void onFailure(String s, String s1);
}
