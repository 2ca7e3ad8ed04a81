/*
 * Holds one rotation step of a layer element and lazily builds a RotateAnimation around the
 * element's pivot.
 */
package com.sina.layeranimation.animation;

import android.view.animation.RotateAnimation;

public final class RotateNode extends TimedNode {
	
	protected float fromDegrees;
	
	protected float toDegrees;
	
	protected RotateAnimation animation;

	public final float getFromDegrees() {
		return fromDegrees;
	}
	
	public final void setFromDegrees(float fromDegrees) {
		this.fromDegrees = fromDegrees;
	}
	
	@Override
	public final boolean setAttribute(String key, String value) {
		// Degrees are stored as given, with no clamping, unlike alpha and scale.
		if(key.equals("startOffset")) {
			startOffset = Integer.parseInt(value);
		} else if(key.equals("duration")) {
			duration = Integer.parseInt(value);
		} else if(key.equals("fromDegrees")) {
			fromDegrees = Float.parseFloat(value);
		} else if(key.equals("toDegrees")) {
			toDegrees = Float.parseFloat(value);
		} else {
			return false;
		}
		return true;
	}
	
	public final float getToDegrees() {
		return toDegrees;
	}
	
	public final void setToDegrees(float toDegrees) {
		this.toDegrees = toDegrees;
	}
	
	public final RotateAnimation getAnimation() {
		if(animation == null) {
			// Pivot is read as a fraction of the view's own size, so parent must be set first
			// (LayerElement.addRotateNode does it); the animation is built once and later setter
			// calls do not change it.
			animation = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, parent.getPivotX(), RotateAnimation.RELATIVE_TO_SELF, parent.getPivotY());
			animation.setStartOffset(startOffset);
			animation.setDuration(duration);
		}
		return animation;
	}

}
