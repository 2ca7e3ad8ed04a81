package com.sina.layeranimation.core;

/**
 * 动画回调通信
 */
public interface AnimationCallback {
}
