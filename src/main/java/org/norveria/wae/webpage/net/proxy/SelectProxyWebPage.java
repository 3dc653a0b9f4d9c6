/*
 * Each update tries one proxy from the downloaded list. onStart picks the next proxy, sets it on
 * the proxy manager and requests the school page, and a parsed reply marks that proxy OK.
 */
package org.norveria.wae.webpage.net.proxy;

import java.util.List;

import org.jsoup.nodes.Document;
import org.norveria.wae.manager.EngineManager;
import org.norveria.wae.webpage.WebPage;

/**
 * 选择可用的代理：每次更新从随机选中的代理起试下一个代理，能取到教务处的页面即为OK，全部试过则为NONE
 */
public class SelectProxyWebPage extends WebPage {

	public enum ProxyStatus {
		OK, NONE, FAILED
	}

	public ProxyStatus proxyStatus = null;

	// 本轮已试过的代理数
	private int tried = 0;

	@Override
	public void onStart() {
		// A round restarts after OK or NONE. After FAILED the count carries on, so the next update
		// tries the following proxy.
		if (proxyStatus == ProxyStatus.OK || proxyStatus == ProxyStatus.NONE) {
			tried = 0;
		}
		UpdataProxyinfo info = UpdataProxyUntil.proxyinfo;
		List<String> proxys = info == null ? null : info.getProxys();
		if (proxys == null || tried >= proxys.size()) {
			proxyStatus = ProxyStatus.NONE;
			uri = null;
			return;
		}
		// For example, with a random offset of 3, tried 1 and three proxies, the index is (3+1)%3
		// = 1.
		String proxy = proxys.get((info.getRandom() + tried++) % proxys.size());
		int colon = proxy.lastIndexOf(':');
		EngineManager.getInstance().getProxyManager()
				.setProxy(proxy.substring(0, colon), Integer.parseInt(proxy.substring(colon + 1).trim()));
		proxyStatus = ProxyStatus.FAILED;// 取到页面前视为失败
		uri = "http://jwc.zalroto.edu.cn/";
		type = RequestType.GET;
	}

	@Override
	public void onSuccess(Document document) {
		proxyStatus = ProxyStatus.OK;
	}
}
