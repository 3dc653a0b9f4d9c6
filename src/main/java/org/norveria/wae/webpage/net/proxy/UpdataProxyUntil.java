/*
 * Fetches a proxy server list on a background thread and keeps it in the static proxyinfo that
 * other code reads. updatamethod starts CheckProxyTask, which gets a File from Decryp.decryption,
 * given the list URL and a path under external storage. The task parses the proxy elements of that
 * XML file into an UpdataProxyinfo, logs each entry and picks a random index as the proxy to use.
 * Building an instance first empties any list from an earlier load, so readers see an empty list
 * until the thread assigns the new one.
 */
package org.norveria.wae.webpage.net.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 检查代理服务器的更新
 */
public class UpdataProxyUntil {

	/**
	 * Static, so one list is shared by every instance and by the loader thread.
	 */
	public static UpdataProxyinfo proxyinfo=null;
	private static FileOutputStream fos;
	// 下载更新文件所需要的类
	private static BufferedInputStream bis;
	private static InputStream is;
	static HttpURLConnection conn;
	public static String TAG = "update";
	public String dowmloadurl = "";
	String currentversion = "";
	long lastUpdateTime;
	public Button button; // 更新和取消按钮
	Context context;
	public final static int DOTO_UPDATE = 3;
	SharedPreferences proxy_sp;
	public final static int DOWN_ERROR = 2;
	public final static int GET_UNDATAINFO_ERROR = 0;
	// 全局消息标识
	public final static int UPDATA_CLIENT = 1;
	public final static int UPDATE_PROXY = 5;

	public UpdataProxyUntil(Context context) {
		this.context = context;
		
		// proxyinfo is null until the first successful parse, so there is nothing to clear before
		// then.
		if(proxyinfo!=null){
			proxyinfo.cleanlist();
		}

	}


	/** 启动线程检查代理服务器的更新 */
	public void updatamethod() {
		// Each call starts a separate thread; nothing here stops two loads from running at the
		// same time.
		Thread thread = new Thread(new CheckProxyTask());
		thread.start();
	}



	/**
	 * Reads only the direct element children of the root that are named proxy, and each one adds
	 * the value of its first child node. So <proxy>host:port</proxy> adds "host:port". An empty
	 * <proxy/> has no first child, and the resulting exception aborts the whole parse.
	 */
	public static UpdataProxyinfo getUpdataProxyInfo(InputStream is)
			throws Exception {
		UpdataProxyinfo info = new UpdataProxyinfo();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明，防止外部实体注入
		try {
			// Rejecting DOCTYPE declarations blocks external entities and entity expansion.
			// Parsers without this feature fall back to leaving entity references unexpanded.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			factory.setExpandEntityReferences(false);
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(is);
		Element root = document.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) childNode;
				if ("proxy".equals(childElement.getNodeName())) {
					info.addproxy(childElement.getFirstChild()
							.getNodeValue());
				}
			}
		}
		return info;
	}

	public class CheckProxyTask implements Runnable {

		@Override
		public void run() {

			try {
				// 获取xml文档对象
				String url = "http://proxylist.example/document/agent.xml";
			         File proxyfile = Decryp.decryption(url,
						Environment.getExternalStorageDirectory()+"/Aide", "/agent.xml");
				// try-with-resources closes the file stream even when parsing throws.
				try (FileInputStream in = new FileInputStream(proxyfile)) {
					proxyinfo = getUpdataProxyInfo(in);
				}
				List<String>  proxys = proxyinfo.getProxys();
				for(int i=0;i<proxys.size();i++){
					Log.e("代理ip", proxys.get(i));
				}
				
				Random rnd = new Random();
				// With three proxies and nextInt returning -7, abs gives 7 and 7 % 3 selects index
				// 1. An empty list makes the modulo throw ArithmeticException, which is caught
				// below and leaves the index at 0.
				proxyinfo.setRandom(Math.abs(rnd.nextInt())%(proxyinfo.getProxys().size()));
				
			
			} catch (Exception e) {
				// Any failure in fetching, parsing or picking is only printed, so proxyinfo keeps
				// its previous list, whether that is null, cleared or partly set.
				e.printStackTrace();
			}

		}

	}
}
