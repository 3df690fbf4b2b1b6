/*
 * Builds a two-stage card flip for a ViewAnimator: the outgoing child turns from flat to edge-on,
 * then the incoming child turns from edge-on back to flat. flipTransition sets both animations on
 * the animator and then advances it. The private FlipAnimation supplies each frame's 3D rotation
 * about the view's vertical centre line.
 */
package com.obromex.tagmap.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Card-flip transition between the children of a ViewAnimator.
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT
	}

	/**
	 * Total flip time in milliseconds; each half takes 250.
	 */
	private static final long FLIP_DURATION = 500;

	/**
	 * Turns the current child away around its vertical axis and the next child in, then shows
	 * the next child (after the last child comes the first again).
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
		Animation outAnimation = new FlipAnimation(0, 90);
		outAnimation.setDuration(FLIP_DURATION / 2);
		outAnimation.setInterpolator(new AccelerateInterpolator());

		Animation inAnimation = new FlipAnimation(-90, 0);
		inAnimation.setDuration(FLIP_DURATION / 2);
		// Delaying the in half by the out half's length makes the halves run one after the other.
		// The new child appears only once the old one is edge-on, and the whole flip lasts 500 ms.
		inAnimation.setStartOffset(FLIP_DURATION / 2);
		inAnimation.setInterpolator(new DecelerateInterpolator());

		viewAnimator.setOutAnimation(outAnimation);
		viewAnimator.setInAnimation(inAnimation);
		viewAnimator.showNext();
	}

	/**
	 * Rotates a view around the vertical axis through its centre.
	 */
	private static class FlipAnimation extends Animation {

		private final float fromDegrees;
		private final float toDegrees;
		private float centerX;
		private float centerY;
		private Camera camera;

		FlipAnimation(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			// Keeps the final angle after the animation ends, so the outgoing view stays edge-on
			// instead of snapping back flat.
			setFillAfter(true);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The pivot comes from the view's own size. initialize runs before the first frame, so
			// applyTransformation can rely on both the centre and the Camera.
			centerX = width / 2f;
			centerY = height / 2f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear interpolation between the end angles; for example, the in half at
			// interpolatedTime 0.5 gives -90 + 90 × 0.5 = -45 degrees.
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			// save and restore stop each frame's rotation from piling onto the previous one in the
			// shared Camera.
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera rotates about the origin, which is the top left corner. Moving the centre to
			// the origin before the rotation and back after it turns the view about its middle
			// instead.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
