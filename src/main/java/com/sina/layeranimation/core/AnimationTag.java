package com.sina.layeranimation.core;

/**
 * 动画相关的标记接口
 */
public interface AnimationTag {
}
