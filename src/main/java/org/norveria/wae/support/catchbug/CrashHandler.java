/*
 * Records uncaught exceptions. The first getInstance call builds the single instance, which
 * remembers the previous default handler and installs itself in its place. On a crash it writes
 * the time and the stack trace to a file in the engine context's files directory, and then passes
 * the exception on to the remembered handler.
 */
package org.norveria.wae.support.catchbug;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import org.norveria.wae.manager.EngineManager;

/**
 * 收集崩溃信息：未捕获的异常连同时间写入context的files目录，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = null;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		long time = System.currentTimeMillis();
		// The millisecond time in the file name gives each crash its own file.
		File file = new File(EngineManager.getInstance().getContext().getFilesDir(), "crash-" + time + ".log");
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println(new Date(time));
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			Log.e(CrashHandler.class.getName(), "The crash could not be written", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
