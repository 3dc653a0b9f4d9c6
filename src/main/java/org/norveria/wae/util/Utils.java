/*
 * Small helpers; pingHost runs the system ping once and waits for its exit code.
 */
package org.norveria.wae.util;

public class Utils {

	/**
	 * ping主机一次
	 * 
	 * @return ping的退出码，0表示主机有应答；ping无法运行时非0
	 */
	public static int pingHost(String host) {
		try {
			return new ProcessBuilder("ping", "-c", "1", host).start().waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
