/*
 * Downloads a URL into a file over HttpURLConnection, copying the body in 1 KB chunks and
 * returning the written file.
 */
package org.norveria.wae.webpage.net.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载代理服务器的文件。它不解密：服务器给的代理列表是明文XML
 */
public class Decryp {

	/**
	 * 把url下载到dir + name
	 */
	public static File decryption(String url, String dir, String name) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		// name is appended to dir with no separator in between, so it must start with one, as
		// "/update.apk" does.
		new File(dir).mkdirs();
		File file = new File(dir + name);
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
		return file;
	}
}
