package com.obdavo.gachaworks.client.animation;

/**
 * Convert the lever shaft's on-screen vertical travel into a pull value.
 *
 * The drag follows the cursor directly; release either commits a pull that has travelled
 * at least 78 % of the available range or snaps the value back to zero and cancels
 * instead. fullPull commits a complete pull directly; once committed, further releases
 * and pulls return NONE.
 */
public final class CursedLeverDrag {
	public static final double COMMIT_THRESHOLD = 0.78D;
	private final double topY;
	private final double bottomY;
	private double progress;
	private boolean committed;

	public CursedLeverDrag(double topY, double bottomY) {
		this.topY = topY;
		this.bottomY = bottomY;
	}

	public double drag(double pointerY) {
		double span = bottomY - topY;
		// A zero span yields 0 rather than dividing by zero. A pointer outside topY..bottomY is
		// clamped to 0 or 1.
		double raw = span == 0D ? 0D : (pointerY - topY) / span;
		progress = clamp01(raw);
		return progress;
	}

	public double progress() {
		return progress;
	}

	public Result release() {
		if (committed) return Result.NONE;
		// Inclusive, so exactly 0.78 commits. drag still updates progress after a commit; only
		// release and fullPull are locked.
		if (progress >= COMMIT_THRESHOLD) {
			committed = true;
			return Result.COMMIT;
		}
		// A cancelled release snaps back to zero, so the next drag starts from the cursor again.
		progress = 0D;
		return Result.CANCEL;
	}

	public Result fullPull() {
		if (committed) return Result.NONE;
		progress = 1D;
		committed = true;
		return Result.COMMIT;
	}

	private static double clamp01(double value) {
		return Math.max(0D, Math.min(1D, value));
	}

	public enum Result {
		NONE, COMMIT, CANCEL
	}
}
