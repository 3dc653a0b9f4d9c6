package org.norveria.wae.storage;

/**
 * 插件自己的数据库，由插件交给EngineManager.setDB
 */
public class DatabaseHelper {
}
