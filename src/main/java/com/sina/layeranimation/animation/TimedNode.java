/*
 * Shared timing for one node: start offset and duration in milliseconds, plus its owning element.
 */
package com.sina.layeranimation.animation;

public abstract class TimedNode extends AnimationNode {
	
	protected LayerElement parent;
	
	protected int startOffset;
	
	protected int duration;
	
	public final void setParent(LayerElement parent) {
		this.parent = parent;
	}

}
