/*
 * Decodes a raw resource from the application's resources into a purgeable bitmap with the default
 * pixel format. It returns null when the resource is missing, decoding fails or memory runs out,
 * and it closes the stream whenever one was opened.
 */
package sina.mobile.tianqitonghd.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import sina.mobile.tianqitonghd.TqtHDApplication;

/**
 * 加载raw资源为位图
 */
public final class RawBitmapLoader {
	
	/**
	 * 加载raw资源为位图, 失败时返回null
	 * 
	 * @param id
	 * @return
	 */
	public static Bitmap decodeRawResource(int id){
		Bitmap bitmap = null;
		InputStream is = null;
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			is = TqtHDApplication.appContext.getResources().openRawResource(id);			
			bitmap = BitmapFactory.decodeStream(is, null, opts);
		}catch(OutOfMemoryError e){
		}catch (Exception e) {
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		return bitmap;
	}
}
