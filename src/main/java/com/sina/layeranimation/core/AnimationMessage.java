/*
 * Bundles a target view, a numeric command type and an optional animation so one command can be
 * queued and run later.
 */
package com.sina.layeranimation.core;

import com.sina.layeranimation.animation.LayerAnimation;

final class AnimationMessage
{
  LayerAnimation animation;
  final TQTAnimationView view;
  int type;
  public AnimationMessage(TQTAnimationView view, int type, LayerAnimation animation)
  {
    this.view = view;
    this.type = type;
    this.animation = animation;
  }
}
