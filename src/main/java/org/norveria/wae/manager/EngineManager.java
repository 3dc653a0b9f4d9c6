package org.norveria.wae.manager;

import android.content.Context;
import android.util.Log;

import org.norveria.wae.storage.DatabaseHelper;
import org.norveria.wae.support.WAESupport;
import org.norveria.wae.support.catchbug.CrashHandler;
import org.norveria.wae.webpage.WebPageMannger;

/**
 * Manager all resource used on webPage project, include DataBase, WebPageManager used for
 * managing webPages, proxyManager used for manage proxy ip etc..
 * 
 */
public class EngineManager {

	private Context context;
	private DatabaseHelper db;
	private WebPageMannger wfMgr = null;
	private ProxyManager pm = null;
	private WAESupport waeSupport = null;

	private static EngineManager instance = null;

	private EngineManager() {
	}

	/**
	 * 
	 * @return the unique instance
	 */
	public static EngineManager getInstance() {
		// Lazy creation without locking; two threads calling first at once could each build an
		// instance.
		if (instance == null) {
			instance = new EngineManager();
		}
		return instance;
	}

	/**
	 * Returns the singleton so setters can be chained; the crash handler is created as a side
	 * effect on every call.
	 */
	public EngineManager setContext(Context context) {
		this.context = context;
		CrashHandler.getInstance();// for automatically collect the bug
		return instance;
	}

	/**
	 * 
	 * @return the context related to now project
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * 
	 * @return the DatabaseHelper, or null if none has been set
	 */
	public DatabaseHelper getDB() {
		// Only logs when unset; callers still receive null and must check.
		if (this.db == null) {
			Log.e(EngineManager.class.getName(), "The DatabaseHelper hasn't been instantiated!");
		}
		return this.db;
	}

	public EngineManager setDB(DatabaseHelper db) {
		this.db = db;
		return instance;
	}

	/**
	 * get the unique WebPageManager instance for managing WebPages
	 */
	public WebPageMannger getWebPageMannger() {
		// Created on first use and reused, so all pages share one manager and its HTTP client.
		if (this.wfMgr == null) {
			wfMgr = new WebPageMannger();
		}
		return wfMgr;
	}

	/**
	 * get the unique ProxyManager instance for managing proxy setting
	 */
	public ProxyManager getProxyManager() {
		if (pm == null) {
			pm = new ProxyManager();
		}
		return this.pm;
	}

	/**
	 * get the unique WAESupport instance
	 */
	public WAESupport getWaeSupport() {
		if (waeSupport == null) {
			waeSupport = new WAESupport();
		}
		return this.waeSupport;
	}
}
