/*
 * Builds fixed paths on external storage for the app folder and its log and image folders,
 * computed once when the class loads, and checks whether that storage is mounted; ensureLogDir
 * creates the log folder when it is asked for.
 */
package sina.mobile.tianqitonghd.location;

import android.os.Environment;

import java.io.File;

/**
 * Android 应用的路径
 */
public final class StoragePaths {
	
	/** SD卡根目录 */
    public static final String externalRoot = Environment.getExternalStorageDirectory().toString();
    
    /** SD卡上 应用的父目录 */
    public static final String appRoot = externalRoot + "/sina/tqtapad";
    
    /** SD卡上 log目录 */
    private static final String logDir = appRoot + "/log";
    
    /** SD卡应用 Image目录 */
    private static final String imageDir = appRoot + "/image";
    
    /**
     * SD卡是否已挂载
     * 
     * @return 是否已挂载
     */
    public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
    
    /**
     * 获得SD卡log目录, 不存在时先创建
     * 
     * @return SD卡log目录
     */
    public static String ensureLogDir() {
		String result = "/";
		String path = logDir;
		File f = new File(path);
		// mkdirs also creates missing parent folders. Its result is ignored, so a path that exists
		// as a non-directory yields "/", and a failed creation still yields the intended path.
		if (!f.exists() || !f.isDirectory()) {
			f.mkdirs();
		}

		if (f.exists()) {
			if(f.isDirectory()) {
				result = f.getPath();
			}
		} else {
			result = path;
		}

		return result;
	}
}
