/*
 * Installs itself as the process-wide handler for uncaught exceptions. init records the previous
 * default handler, registers the single instance, stores the context, sets the crash folder under
 * external storage's Android/data plus the package name, and creates the action list.
 * addActionTrace keeps the latest 50 timestamped tag and info lines. On a crash, handleException
 * shows a toast from a new looper thread and writes the stack traces, client info and those lines
 * to a new file; uncaughtException then waits three seconds and exits with status 10. init must
 * run before addActionTrace, which uses the list created there.
 */
package com.sylera.verticalclient.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler mInstance;
	private static Thread.UncaughtExceptionHandler mDefaultHandler;
	private static String mCrashFilePath;
	private static final String mFileExtention = ".fc.txt";
	private Context mContext;
	/**
	 * Cap for mActionList; once 50 lines are held, each new line drops the oldest.
	 */
	private static int ACTION_LIST_LIMIT = 50;
	private static LinkedList<String> mActionList;

	public static void init(Context context) {
		mInstance = CrashHandler.getHandler();
		// Read before setDefaultUncaughtExceptionHandler, so it holds the handler that was in
		// place before this one.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(mInstance);
		mInstance.mContext = context;
		if(mActionList == null) {
			mActionList = new LinkedList<String>();
		}
		mCrashFilePath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName();

	}

	public static CrashHandler getHandler() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}
	
	public static void addActionTrace(String tag, String info) {
		String str = System.currentTimeMillis() + " " + tag + " " + info;
		if(mActionList.size() >= ACTION_LIST_LIMIT) {
			mActionList.removeFirst();
		}
		mActionList.add(str);
	}

	public void uncaughtException (Thread thread, Throwable ex) {
		// handleException returns true in every path, so the else branch runs: the sleep gives the
		// toast three seconds before System.exit(10).
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(10);
		}
	}

	private boolean handleException (final Throwable ex) {
		if (ex == null) {
			return true;
		}

		// use toast to post the error info
		new Thread() {
			@Override
			public void run() {
				// a Looper is needed to show a toast from this thread
				Looper.prepare();
				Toast.makeText(
						mContext,
						"对不起，系统出错，请重启应用",
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		saveCrashInfoToFile(ex);
		
		return true;
	}

	/**
	 * function: save the crash information to local file 
	 * 
	 *@param ex
	 */
	private void saveCrashInfoToFile(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each cause in the chain is printed after the top trace.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String clientInfo = ClientInfo.getClientInfo(mContext);
		printWriter.append("\r\n" + clientInfo);
		// add user action traces.
		if (mActionList != null) {
			for (String action : mActionList) {
				printWriter.append("\r\n" + action);
			}
		}
		String result = info.toString();
		printWriter.close();
		// Any failure creating the folder or writing is ignored, so a crash may leave no file.
		try {
			long timestamp = System.currentTimeMillis();
			// Package p gives ".../Android/data/p/crash-1700000000000.fc.txt".
			new File(mCrashFilePath).mkdirs();
			String fileName = mCrashFilePath + "/crash-" + timestamp + mFileExtention;
			// Opened in append mode; two crashes in the same millisecond would share one file.
			FileWriter writer = new FileWriter(fileName, true);
			writer.write(result);
			writer.flush();
			writer.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Lists names ending in .fc.txt in the crash folder and rewrites each to a full path, e.g.
	 * crash-5.fc.txt becomes the folder path plus /crash-5.fc.txt.
	 */
	private static String[] getCrashReportFiles(Context context) {
		File filesDir = new File(mCrashFilePath);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(mFileExtention);
			}
		};
		String[] crashReportFiles = filesDir.list(filter);
		for (int i = 0; i < crashReportFiles.length; i++) {
			crashReportFiles[i] = mCrashFilePath + "/" + crashReportFiles[i];
		}

		return crashReportFiles;
	}

	/** send the crash report to server; currently does nothing **/
	public static void sendCrashReportsToServer(Context ctx) {
	}

	/**
	 * function: send crash report to mail
	 *@param ex
	 */
	public void sendCrashReportsToMail(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		// Builds a mail intent with the stack traces as body and opens a chooser; if starting it
		// throws ActivityNotFoundException, a short toast is shown instead.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822"); 
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "crash-reports@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "Android WBJH Crash");
		intent.putExtra(Intent.EXTRA_TEXT, result);
		try {
			mContext.startActivity(Intent.createChooser(intent,"Send mail..."));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext,"There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

}
