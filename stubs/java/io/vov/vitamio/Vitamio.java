/*
 * Stand-in for io.vov.vitamio.Vitamio of the player's Vitamio engine fork (a native FFmpeg engine
 * whose decoder "core" is downloaded at run time). No native code here: the core task asks the
 * player's own PlayerDownloader for the core package of this CPU type, keeps it in the app's
 * "vitamio" folder, and reports on the main thread whether a core is there.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.norrario.player.AppInfo;
import com.norrario.player.download.PlayerDownloader;

import java.io.File;

public class Vitamio {
	public static final String vitamiotype_60 = "armv6";
	public static final String vitamiotype_61 = "armv6_vfp";
	public static final String vitamiotype_70 = "armv7";
	public static final String vitamiotype_71 = "armv7_neon";
	public static final String vitamiotype_all = "all";

	public interface InitPlayerCallback {
		void onResult(boolean initSuccess);
	}

	public static void initVitamioCoreTask(Context context, InitPlayerCallback callback) {
		initVitamioCoreTaskDelay(context, callback, 0);
	}

	public static void initVitamioCoreTaskDelay(final Context context, final InitPlayerCallback callback, int delayMs) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.postDelayed(() -> new Thread(() -> {
			final boolean ok = isInitialized(context) || !new PlayerDownloader(AppInfo.appName, AppInfo.appVersion,
					cpuType(), getLibraryPath(context), context).download().isEmpty();
			main.post(() -> callback.onResult(ok));
		}).start(), delayMs);
	}

	/** True when a downloaded core (not a partial .tmp) is in the library folder. */
	public static boolean isInitialized(Context context) {
		File[] files = new File(getLibraryPath(context)).listFiles((dir, name) -> !name.endsWith(".tmp"));
		return files != null && files.length > 0;
	}

	public static String getLibraryPath(Context context) {
		return context.getDir("vitamio", Context.MODE_PRIVATE).getPath();
	}

	private static int cpuType() {
		String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		return abi.startsWith("arm64") || abi.equals("armeabi-v7a") ? 71 : abi.equals("armeabi") ? 60 : 0;
	}
}
