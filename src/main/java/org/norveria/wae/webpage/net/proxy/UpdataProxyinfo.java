/*
 * Holds proxy strings in insertion order plus an index into them. getproxystr returns the entry at
 * that index, so the index must be set below the list size before reading, and an empty list
 * cannot be read.
 */
package org.norveria.wae.webpage.net.proxy;

import java.util.ArrayList;
import java.util.List;

public class UpdataProxyinfo {
	
	
	
	List<String> proxys;
	int random = 0;

	public UpdataProxyinfo() {
		proxys = new ArrayList<String>();
		random = 0;
		if(proxys != null )
		{
			proxys.clear();
		}
	}
	
	  public int getRandom() {
		return random;
	  }
	  
	  public String getproxystr() {
		return proxys.get(random);
				
	  }
	  
	  public void setRandom(int random) {
		this.random =random;
	  }

	public List<String> getListProxys() {
		return proxys;
	}
	
	public void cleanlist(){
		proxys.clear();
	}
	
	public void addproxy(String str){
		proxys.add(str);
	}

	public List<String> getProxys() {
		return proxys;
	}


}
