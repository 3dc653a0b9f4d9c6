package org.norveria.wae.manager;

import org.apache.http.HttpHost;
import org.norveria.wae.util.Utils;
import org.norveria.wae.webpage.net.proxy.SelectProxyWebPage;
import org.norveria.wae.webpage.net.proxy.UpdataProxyUntil;
import org.norveria.wae.webpage.net.proxy.UpdataUntil;

/**
 * This class is used for managing the Proxy IP Address and send them to
 * WebPageMannger
 * 
 */
public class ProxyManager {

	/**
	 * update the proxy ip data and then check for a newer version
	 */
	public void getProxysData() {
		// start to update the proxy ip data, then updatecheck the
		// current version to newest version.
		UpdataProxyUntil updataproxyuntil = new UpdataProxyUntil(EngineManager.getInstance().getContext());
		updataproxyuntil.updatamethod();
		UpdataUntil updataUntil = new UpdataUntil(EngineManager.getInstance().getContext());
		updataUntil.updatamethod("startcheckversion");
	}

	/**
	 * 
	 * @return true if the host answers the ping or a working proxy was
	 *         selected, false if no proxy is available
	 * 
	 */
	public boolean setProxy() {
		boolean isProxyOk = true;
		// A non-zero ping result means the host is unreachable directly, so a proxy must be
		// chosen.
		if (Utils.pingHost("jwc.zalroto.edu.cn") != 0) {
			SelectProxyWebPage.ProxyStatus status;
			// Re-runs the selection page until it reports OK or NONE; any other status retries
			// with no limit or delay.
			do {
				EngineManager.getInstance().getWebPageMannger().updateWebPage(SelectProxyWebPage.class, false);
				status = ((SelectProxyWebPage) EngineManager.getInstance().getWebPageMannger()
						.getWebPage(SelectProxyWebPage.class)).proxyStatus;
			} while (status != SelectProxyWebPage.ProxyStatus.OK && status != SelectProxyWebPage.ProxyStatus.NONE);
			// NONE means the candidates ran out, so no working route exists.
			if (status == SelectProxyWebPage.ProxyStatus.NONE)
				isProxyOk = false;
		}
		return isProxyOk;
	}

	/**
	 * use specified domainIP and port to network connect
	 * 
	 * @param domainIP
	 * @param port
	 */
	public void setProxy(String domainIP, int port) {
		HttpHost proxy = new HttpHost(domainIP, port);
		// Sets the default route proxy on the shared client, so every later request from any page
		// goes through this host.
		EngineManager.getInstance().getWebPageMannger().getHttpClient().getHttpClient().getParams()
				.setParameter("http.route.default-proxy", proxy);
	}
}
