package com.sina.layeranimation.core;

final class MessageRunnable implements Runnable
{
  final TQTAnimationView view;
  private final AnimationMessage message;
  
  MessageRunnable(TQTAnimationView view, AnimationMessage message) {
    this.view = view;
    this.message = message;
  }
  
  @Override
  public final void run()
  {
    // Type codes, as the view queues them: 1 restarts, 2 starts, 3 stops, and 4 loads then stops.
    // Any other value is ignored.
    switch (message.type)
    {
    case 1:
    	view.restartAnimation(view.currentAnimation);
    	break;
    case 2:
    	view.startAnimation(view.currentAnimation);
    	break;
    case 4:
    	// Playback then uses view.currentAnimation, not message.animation directly.
    	view.loadAnimationConfig(message.animation);
    	//无break: 加载配置后继续执行case 3
    case 3:
    	view.stopAnimation(view.currentAnimation);
      break;
    default:
      break;
    }
  }
}
