/*
 * Drives redraws: while the view is playing, each run invalidates it and reposts the view's frame
 * runnable, so the loop ends once playing stops.
 */
package com.sina.layeranimation.core;

//动画帧循环(播放中时重绘视图并重新投递自身)
final class FrameLoop implements Runnable {
  final TQTAnimationView view;
  
  FrameLoop(TQTAnimationView view) {
    this.view = view;
  }
  
  @Override
  public final void run() {
    if (this.view.isPlaying()) {
        view.invalidate();
        // The delay aims at a 41 ms frame period minus the last draw time: a 15 ms draw waits 26
        // ms, and a 50 ms draw clamps to 0.
        view.handler.postDelayed(view.frameRunnable,Math.max(0L, 41L - view.lastDrawDuration));
    }
  }
}
