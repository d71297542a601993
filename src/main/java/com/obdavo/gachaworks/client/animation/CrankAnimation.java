package com.obdavo.gachaworks.client.animation;

/** Tracks one crank: a 729 ms, full-turn presentation. */
public final class CrankAnimation {
	public static final long DURATION_MILLIS = 729L;
	private final long startedAt;
	private boolean completionTaken;

	public CrankAnimation(long startedAt) {
		this.startedAt = startedAt;
	}

	/** Returns an eased 0..360 degree delta for the supplied clock reading. */
	public float addedDegrees(long now) {
		// Clamped, so readings before the start give 0° and readings past 729 ms give 360°.
		double progress = Math.max(0D, Math.min(1D, (now - startedAt) / (double) DURATION_MILLIS));
		// Smoothstep 3p² − 2p³ starts and ends with zero speed. At p = 0.5 it gives 0.5, which is
		// 180°.
		double eased = progress * progress * (3D - 2D * progress);
		return (float) (360D * eased);
	}

	/** Claims completion at most once, after the full duration has passed. */
	public boolean takeCompletion(long now) {
		// Claimable exactly at 729 ms, and only once per instance.
		if (completionTaken || now - startedAt < DURATION_MILLIS) return false;
		completionTaken = true;
		return true;
	}
}
