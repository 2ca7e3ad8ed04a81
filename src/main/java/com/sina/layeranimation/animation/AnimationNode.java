/*
 * Base for parsed nodes; setAttribute returns false on unknown keys.
 */
package com.sina.layeranimation.animation;

public abstract class AnimationNode {
	
	public abstract boolean setAttribute(String key, String value);

}
