/*
 * Resets an animation off the UI thread, then on the UI thread restarts the frame loop, zeroes the
 * frame-rate counters and reports the reset through a static callback.
 */
package com.sina.layeranimation.core;

import android.os.AsyncTask;

import com.sina.layeranimation.animation.LayerAnimation;
import com.sina.layeranimation.util.Logger;

final class ResetTask extends AsyncTask
{
  final TQTAnimationView view;
  private final LayerAnimation animation;
  
  ResetTask(TQTAnimationView view, LayerAnimation animation) {
    this.view = view;
    this.animation = animation;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    Logger.log("TQTAnimationView", "重置动画:" + this.animation.getName());
    this.animation.reset(view.getContext());
    return null;
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
	// Clearing the stop and removing any pending frame first keeps two frame loops from running at once.
	view.stopped = false;
	view.handler.removeCallbacks(view.frameRunnable);
	view.handler.post(view.frameRunnable);
    // Restarting the frame-rate window here keeps frames counted before the reset out of the new
    // rate.
    view.fpsTimestamp = System.currentTimeMillis();
    view.frameCount = 0;
    TQTAnimationView.onAnimationReset(view.currentAnimation);
  }
}
