/*
 * Runnable that, when run later, starts a stored animation on a view.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Utility class to delay an animation
 */
final class DelayedAnimationStarter implements Runnable {
	/**
	 * The view is held weakly, so a pending runnable does not keep it alive; if it has been
	 * collected, run does nothing.
	 */
	private final WeakReference viewRef;
	private final Animation animation;

	public DelayedAnimationStarter(View view, Animation animation2) {
		this.viewRef = new WeakReference(view);
		this.animation = animation2;
	}

	public final void run() {
		View target = (View) this.viewRef.get();
		Animation animation2 = this.animation;
		// 8 is View.GONE, so a view that is gone is left unanimated.
		if (target != null && animation2 != null && target.getVisibility() != 8) {
			target.startAnimation(animation2);
		}
	}
}
