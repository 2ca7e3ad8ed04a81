/*
 * Loads one bitmap for an ImageView on a pool thread. It reads first from a local file cache keyed
 * by cacheKey. Only on a miss does it download downloadUrl, decode it and write it to that cache.
 * On the handler thread, deliverResult puts a non-null bitmap into the view unless the task is
 * stopped, then passes the response on to the listener. The stop check runs only after a bitmap is
 * obtained, so a stopped load still does its I/O but returns code -100 with no data.
 */
package sina.mobile.tianqitonghd.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpException;

import sina.mobile.tianqitonghd.location.UiUtils;

public final class ImageLoadTask extends CallbackTask {
   /**
    * Recreated at each load. Its code stays -1 on success, on a non-OK status and on an
    * undecodable body; only data tells success apart from those failures.
    */
   private ResponseData result;
   private ImageView imageView;
   private String url = "";
   private String downloadUrl = "";
   private String cacheKey = "";
   private int retries = 0;
   private boolean stopped = false;
   private int targetWidth = 0;
   private int targetHeight = 0;

   public ImageLoadTask(String url, String downloadUrl, String cacheKey, ImageView imageView) {
      this.cacheKey = cacheKey;
      this.downloadUrl = downloadUrl;
      this.url = url;
      this.imageView = imageView;
   }

   private ResponseData loadImage() {
      boolean loadCache = false;
      InputStream inputStream = null;
      HttpURLConnection conn = null;
      this.result = new ResponseData(this);
      // A cache hit returns at once without touching the network, even when downloadUrl is set.
      Bitmap bitmap = UiUtils.decodeFile(this.cacheKey);
      if(bitmap != null) {
         if(this.shouldStop()) {
            this.result.setCode(-100);
            this.result.setData(null);
         } else {
            this.result.setData(bitmap);
         }

         loadCache = true;
      }

      if(loadCache) {
         return this.result;
      } else {
         // With no download URL, a cache miss returns code -1 and null data.
         if(this.downloadUrl != null && !this.downloadUrl.equals("")) {
            try {
               conn = HttpUtil.openConnection(this.downloadUrl);
               if(conn != null) {
                  inputStream = HttpUtil.sendGet(conn);
                  if(inputStream != null) {
                     // decodeStream gives null for bytes that are not an image; then nothing is
                     // cached and data stays null.
                     Bitmap downloaded = BitmapFactory.decodeStream(inputStream);
                     if(downloaded != null) {
                        int originalWidth;
                        int originalHeight;
                        if(this.targetWidth != 0 && this.targetHeight != 0) {
                           originalWidth = downloaded.getWidth();
                           originalHeight = downloaded.getHeight();
                           int containerWidth = this.targetWidth;
                           int containerHeight = this.targetHeight;
                           float widthScaleFactor = (float)containerWidth / (float)originalWidth;
                           float heightScaleFactor = (float)containerHeight / (float)originalHeight;
                           float scale = widthScaleFactor < heightScaleFactor?widthScaleFactor:heightScaleFactor;
                           Matrix matrix = new Matrix();
                           matrix.postScale(scale, scale);
                           Bitmap scaledBitmap = Bitmap.createBitmap(downloaded, 0, 0, originalWidth, originalHeight, matrix, true);
                           downloaded.recycle();
                           downloaded = scaledBitmap;
                        }

                        // The cache is written before the stop check, so a stopped task still
                        // fills the cache for the next load with the same key.
                        UiUtils.saveBitmap(downloaded, this.cacheKey);
                        if(this.shouldStop()) {
                           this.result.setCode(-100);
                           this.result.setData(null);
                        } else {
                           this.result.setData(downloaded);
                        }
                     }
                  }
               }
            } catch (HttpException e) {
               // Only HttpException is caught here; other exceptions reach TaskFuture.done.
               this.result.setCode(-100);
               this.result.setData(null);
            } finally {
               // Cleanup runs on every path that opened a connection, and an IOException from
               // close is swallowed.
               try {
                  if(inputStream != null) {
                     inputStream.close();
                  }

                  if(conn != null) {
                     conn.disconnect();
                  }
               } catch (IOException e) {
                  ;
               }

            }
         }

         return this.result;
      }
   }

   /**
    * True when the base task's cancelled flag or this task's own stopped flag is set.
    */
   private boolean shouldStop() {
      return this.isCancelled() || this.stopped;
   }

   @Override
   protected final Object doInBackground(Object ... params) {
      return this.loadImage();
   }

   @Override
   protected final void deliverResult(ResponseData responseData) {
      // The view is set only when the task is not stopped and data is non-null. The listener is
      // always notified through super.
      if(this.imageView != null && !this.shouldStop()) {
         Bitmap bitmap = (Bitmap)responseData.getData();
         if(responseData.getData() != null) {
            this.imageView.setImageBitmap(bitmap);
         }
      }

      super.deliverResult(responseData);
   }
}
