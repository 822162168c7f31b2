/*
 * Debug logging to logcat and to a text file appended under FileManager.TEMP_PATH. logToFile
 * prefixes each message with the current time; logMemory writes device memory figures and the
 * memory use of processes named like the app through it, on API 16 and later.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Console for debugging.
 */
public class Debugger {
	private static final String TAG = "Debugger";
	private static final String LOG_FILE_NAME = "log";
	public static final String LOG_DATE_TIME_PATTERN = "yyyy-MM-dd' 'HH:mm:ss";

	public static void log(String aMessage) {
		Log.d(TAG, aMessage);
	}
	
	public static void logToFile(String aMessage) {
		// Every call opens the same file, so all messages pile up in one log file.
		File fileLog = new File(FileManager.TEMP_PATH + LOG_FILE_NAME + ".txt");

		try {
            String currentTime = DateTimeUtil.getCurrentDate(LOG_DATE_TIME_PATTERN);
            // No line break is added here; callers that want separate lines put the newline in the
            // message.
            aMessage = currentTime + " " + "   " + aMessage;

			// The true flag appends to the file instead of overwriting it.
			FileOutputStream fileOutputStream = new FileOutputStream(fileLog, true);
			PrintStream printStream = new PrintStream(fileOutputStream);
			printStream.append(aMessage);
			printStream.close();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IOException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: " + e.getMessage());
		}
	}

	public static void logMemory(Context aContext) {
		// MemoryInfo.totalMem only exists from API 16, so older devices log nothing.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { // API 16
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(memoryInfo);
			logToFile("avail/total = " + memoryInfo.availMem + "/" + memoryInfo.totalMem + ", threshold = " + memoryInfo.threshold);

			List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
			// A TreeMap keeps the matching process ids sorted in ascending order with no
			// duplicates.
			Map<Integer, String> pidMap = new TreeMap<Integer, String>();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
				// Keeps only processes whose name matches the app's main process name.
				if (runningAppProcessInfo.processName.equals(aContext.getApplicationInfo().processName)) {
					pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
				}
			}

			Collection<Integer> keys = pidMap.keySet();
			
			for(int key : keys) {
				// Asks for one pid at a time so each MemoryInfo result pairs with a known pid.
				int pids[] = new int[1];
				pids[0] = key;
				
				android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
				for (android.os.Debug.MemoryInfo pidMemoryInfo: memoryInfoArray) {
					// Each logToFile call adds its own timestamp, so every line of the block
					// starts with a time.
					logToFile(", " + String.format("** MEMINFO in pid %d [%s] **\n", pids[0], pidMap.get(pids[0])));

					logToFile(",** pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");
					logToFile(",** pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");
					logToFile(",** pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");
				}
			}
			logToFile("=====================================================================\n\n");
		}
	}
}
