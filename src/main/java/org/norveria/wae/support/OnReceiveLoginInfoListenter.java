/*
 * Callback that receives the values a login screen collects.
 */
package org.norveria.wae.support;

import java.util.Map;

/**
 * 接收登陆界面输入的账号密码(id, password, veriCode)
 */
public interface OnReceiveLoginInfoListenter {
	void onReceiveLoginInfo(Map<String, String> info);
}
