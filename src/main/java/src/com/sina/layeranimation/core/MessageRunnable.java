package com.sina.layeranimation.core;

final class MessageRunnable implements Runnable
{
  final TQTAnimationView view;
  private final AnimationMessage message;
  
  MessageRunnable(TQTAnimationView paramTQTAnimationView, AnimationMessage paramAnimationMessage) {
    this.view = paramTQTAnimationView;
    this.message = paramAnimationMessage;
  }
  
  @Override
  public final void run()
  {
    // Type codes: 1 means reset, 2 means repeat, 3 means play, and 4 means load then play. Any
    // other value is ignored.
    switch (message.type)
    {
    case 1:
    	view.resetAnimation(view.currentAnimation);
    	break;
    case 2:
    	view.repeatAnimation(view.currentAnimation);
    	break;
    case 4:
    	// Playback then uses view.currentAnimation, not message.animation directly.
    	view.loadAnimationConfig(message.animation);
    	//无break: 加载配置后继续执行case 3
    case 3:
    	view.playAnimation(view.currentAnimation);
      break;
    default:
      break;
    }
  }
}
