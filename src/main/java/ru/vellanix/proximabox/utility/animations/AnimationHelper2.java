/*
 * Scales a fixed in or out duration by the ratio of two float values, so callers get a shorter or
 * longer duration depending on how far apart start and end lie.
 */
package ru.vellanix.proximabox.utility.animations;

public final class AnimationHelper2 {

	private static final boolean USE_DYNAMIC_DURATION = true;

	private final int mInDuration;
	private final int mOutDuration;

	public AnimationHelper2(final int inDuration, final int outDuration) {
		mInDuration = inDuration;
		mOutDuration = outDuration;
	}

	public int getInDuration(final float start, final float end) {
		return (int) durationFor(start, end, mInDuration);
	}

	public int getOutDuration(final float start, final float end) {
		return (int) durationFor(start, end, mOutDuration);
	}


	private float durationFor(final float start, final float end,
	                          final int duration) {
		final float out;
		// Example: start 0.5, end 1, duration 300 gives 150; a start of zero or below gives 1, and
		// the int cast in the callers drops any fraction.
		if (USE_DYNAMIC_DURATION && start > 0) {
			out = start / end * duration;
		} else {
			out = 1;
		}
		return out;
	}
}
