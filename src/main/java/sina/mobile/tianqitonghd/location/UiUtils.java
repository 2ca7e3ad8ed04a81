/*
 * Static helpers for UI code: decoding an image file into a bitmap, building a pressed/normal
 * button background, hiding the soft keyboard, clearing WebView cookies and writing a bitmap out
 * as PNG. The methods share no state and each stands alone. The decode and save helpers catch
 * their I/O and memory errors and report failure through a null bitmap or a false result.
 */
package sina.mobile.tianqitonghd.location;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Android UI工具类
 */
public final class UiUtils {
	/** 显示信息 */
	private static DisplayMetrics displayMetrics = null;
	
	/**
	 * 转换成位图
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap decodeFile(String path) {
		Bitmap bitmap = null;
		// A null, empty or whitespace-only path, or the path of a missing file, returns null
		// without opening anything.
		if ((path != null) && (!"".equals(path.trim()))) {
			File file = new File(path);
			if (file.exists()) {
				FileInputStream is = null;
				try {
					is = new FileInputStream(file);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// RGB_565 stores 2 bytes per pixel instead of 4, which halves memory but gives
					// up alpha and some colour depth. The purgeable flags let the system reclaim
					// the pixels and decode them again when needed.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					bitmap = BitmapFactory.decodeStream(is, null, opts);
				} catch (OutOfMemoryError e) {
					// Running out of memory is caught here, so a very large image yields null
					// instead of ending the app.
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 根据普通和按下状态的图片资源生成StateListDrawable
	 * 
	 * @param context
	 *            context
	 * @param normalResId
	 *            普通状态的资源ID, -1表示无
	 * @param pressedResId
	 *            按下状态的资源ID, -1表示无
	 * @return StateListDrawable
	 */
	public static StateListDrawable buildStateDrawable(Context context, int normalResId, int pressedResId) {
		/* 定义按钮在不同状态如何显示 */
		StateListDrawable sd = new StateListDrawable();
		Drawable normal = normalResId == -1 ? null : context.getResources().getDrawable(normalResId);

		Drawable pressed = pressedResId == -1 ? null : context.getResources().getDrawable(pressedResId);
		// A StateListDrawable uses the first entry whose states all match the view, so the order
		// decides the result. Pressed and enabled shows the pressed image, enabled and focused
		// shows nothing, and plain enabled shows the normal image. The empty set at the end
		// catches whatever the earlier entries miss. A -1 ID leaves that slot null.
		sd.addState( new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		sd.addState( new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, null);
		sd.addState( new int[]{android.R.attr.state_enabled}, normal);
		sd.addState( new int[]{android.R.attr.state_focused}, null);
		sd.addState( new int[]{android.R.attr.state_window_focused}, null);
		sd.addState( new int[]{}, normal);
		return sd;
	}
	
	
	/**
	 * 隐藏键盘
	 * 
	 * @param activity
	 * @param view
	 */
	public static void hideKeyboard(Activity activity, View view) {
		// A null view is ignored, since its window token is needed to hide the keyboard.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * 清除浏览器的cookie
	 * @param context
	 */
	public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
	}
	
	/**
	 * 将位图以PNG格式保存到文件
	 * @param bitmap Bitmap
	 * @param name String
	 */
	public static boolean saveBitmap(Bitmap bitmap, String name){
		boolean saveFlag = false;
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(name);
			// compress returns whether the data was written; the quality value 100 has no effect
			// on PNG, which is lossless.
			saveFlag = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The size check only feeds the debug log and does not affect the returned flag.
		File file = new File(name);
		if( file.exists()){
			Logger.debugText("saveBitmap2file", "文件大小 : " + file.length());
		} else {
			Logger.debugText("saveBitmap2file", "文件大小 : " + 0);
		}
		
		return saveFlag;
	}
	
}
