/*
 * Holds one scale step of a layer element, with separate X and Y from/to factors, and lazily
 * builds a ScaleAnimation about the element's pivot.
 */
package com.sina.layeranimation.animation;

import android.view.animation.ScaleAnimation;

public final class ScaleNode extends TimedNode {
	
	protected float fromXScale;
	
	protected float toXScale;
	
	protected float fromYScale;
	
	protected float toYScale;
	
	protected ScaleAnimation animation;
	
	/**
	 * Lower bound applied by setAttribute only; the setters store any value.
	 */
	protected float minScale = 0.0001f;

	public final float getFromXScale() {
		return fromXScale;
	}
	
	public final void setFromXScale(float fromXScale) {
		this.fromXScale = fromXScale;
	}
	
	@Override
	public final boolean setAttribute(String key, String value) {
		if(key.equals("startOffset")) {
			startOffset = Integer.parseInt(value);
		} else if(key.equals("duration")) {
			duration = Integer.parseInt(value);
		} else if(key.equals("fromXScale")) {
			fromXScale = Float.parseFloat(value);
		} else if(key.equals("toXScale")) {
			toXScale = Float.parseFloat(value);
		} else if(key.equals("fromYScale")) {
			fromYScale = Float.parseFloat(value);
		} else if(key.equals("toYScale")) {
			toYScale = Float.parseFloat(value);
		} else {
			return false;
		}
		// Runs after every recognized key, so unset factors at their default 0 become 0.0001; e.g.
		// setting only fromXScale=2 leaves toXScale, fromYScale and toYScale at 0.0001.
		if(fromXScale < minScale) {
			fromXScale = minScale;
		}
		if(toXScale < minScale) {
			toXScale = minScale;
		}
		if(fromYScale < minScale) {
			fromYScale = minScale;
		}
		if(toYScale < minScale) {
			toYScale = minScale;
		}
		return true;
	}
	
	public final float getToXScale() {
		return toXScale;
	}
	
	public final void setToXScale(float toXScale) {
		this.toXScale = toXScale;
	}
	
	public final float getFromYScale() {
		return fromYScale;
	}
	
	public final void setFromYScale(float fromYScale) {
		this.fromYScale = fromYScale;
	}
	
	public final float getToYScale() {
		return toYScale;
	}
	
	public final void setToYScale(float toYScale) {
		this.toYScale = toYScale;
	}
	
	public final ScaleAnimation getAnimation() {
		if(animation == null) {
			// Built once from the current factors and the parent's pivot fractions; parent must be
			// set (addScaleNode does it), and later setter calls do not reach the cached
			// animation.
			animation = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale, ScaleAnimation.RELATIVE_TO_SELF, parent.getPivotX(), ScaleAnimation.RELATIVE_TO_SELF, parent.getPivotY());
			animation.setStartOffset(startOffset);
			animation.setDuration(duration);
		}
		return animation;
	}

}
