/*
 * Restarts a layer animation's sub-animations on a background thread, then on the UI thread clears
 * the view's stopped flag, restarts the frame loop and fires the repeat callback.
 */
package com.sina.layeranimation.core;

import android.os.AsyncTask;

import com.sina.layeranimation.animation.LayerAnimation;
import com.sina.layeranimation.util.Logger;

final class RepeatTask extends AsyncTask
{
  final TQTAnimationView view;
  private final LayerAnimation animation;
  
  RepeatTask(TQTAnimationView view, LayerAnimation animation) {
    this.view = view;
    this.animation = animation;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    Logger.log("TQTAnimationView", "重复动画:" + this.animation.getName());
    this.animation.startAnimations(view.getContext());
    return null;
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    view.stopped = false;
    // Removing any pending frame before posting keeps only one frame loop queued.
    view.handler.removeCallbacks(view.frameRunnable);
    view.handler.post(view.frameRunnable);
    TQTAnimationView.onAnimationRepeat(animation);
  }
}
