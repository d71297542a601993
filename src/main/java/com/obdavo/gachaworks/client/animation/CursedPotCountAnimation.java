/*
 * Counts a displayed pot value from a start to an end figure over a fixed duration, plus a scale
 * pulse, both driven by a clock reading.
 */
package com.obdavo.gachaworks.client.animation;

/** Tracks the pot count roll with a cubic ease-out and a matching scale pulse. */
public final class CursedPotCountAnimation {
	private final long startMillis;
	private final int from;
	private final int to;
	private final long durationMillis;

	public CursedPotCountAnimation(long startMillis, int from, int to, long durationMillis) {
		// Rejects negative starts, decreasing counts and zero or negative durations, which also
		// keeps the division in displayedValue from dividing by zero.
		if (from < 0 || to < from || durationMillis <= 0) throw new IllegalArgumentException("invalid pot count animation bounds");
		this.startMillis = startMillis;
		this.from = from;
		this.to = to;
		this.durationMillis = durationMillis;
	}

	public int displayedValue(long now) {
		double progress = Math.max(0.0, Math.min(1.0, (double) (now - startMillis) / durationMillis));
		double eased = 1.0 - Math.pow(1.0 - progress, 3);
		// The small epsilon stops rounding error just below a whole step from flooring one short.
		// Example: 2 to 10 over 1000 ms, at 500 ms the eased value is 0.875, so 8 × 0.875 = 7 and
		// the display shows 9.
		return Math.min(to, from + (int) Math.floor((to - from) * eased + 1.0e-5));
	}

	public boolean isComplete(long now) {
		return now >= startMillis + durationMillis;
	}

	/** A subtle clock-driven sinusoidal scale pulse. */
	public double pulse(long now) {
		double progress = Math.max(0.0, Math.min(1.0, (double) (now - startMillis) / durationMillis));
		// The pulse is zero at the start and end and peaks at 0.12 halfway through.
		return Math.sin(progress * Math.PI) * 0.12;
	}
}
