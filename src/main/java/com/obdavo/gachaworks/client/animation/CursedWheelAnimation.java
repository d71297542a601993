/*
 * Computes a wheel's angle over time. The wheel spins forward several full turns with a quartic
 * ease-out and ends exactly on the target segment's angle.
 */
package com.obdavo.gachaworks.client.animation;

/** Computes deterministic client-side wheel motion toward a target segment. */
public final class CursedWheelAnimation {
	private final double startAngle;
	private final double targetAngle;
	private final double travel;
	private final int durationMillis;

	public CursedWheelAnimation(double startAngle, int targetIndex, int segmentCount, int durationMillis, int intensity) {
		this.startAngle = startAngle; this.durationMillis = durationMillis;
		double segment = Math.PI * 2.0 / segmentCount;
		this.targetAngle = -targetIndex * segment;
		// Intensity is clamped to 0..100 and adds one turn per 20 points. Example: intensity 45
		// gives 5 + 2 = 7 turns.
		int turns = 5 + Math.max(0, Math.min(100, intensity)) / 20;
		double normalized = targetAngle;
		while (normalized <= startAngle) normalized += Math.PI * 2.0;
		this.travel = normalized - startAngle + turns * Math.PI * 2.0;
	}

	public double targetAngle() { return targetAngle; }
	public double angleAt(long elapsedMillis) {
		// Returns the exact target from the duration onward, avoiding floating drift in the eased
		// sum.
		if (elapsedMillis >= durationMillis) return targetAngle;
		double t = Math.max(0.0, (double) elapsedMillis / durationMillis);
		double eased = 1.0 - Math.pow(1.0 - t, 4.0);
		return startAngle + travel * eased;
	}

	public static boolean resultPresentationComplete(long elapsedMillis, long wheelDurationMillis, long potDurationMillis) {
		// The result counts as shown only after the wheel and then the pot count have both had
		// their full time.
		return elapsedMillis >= wheelDurationMillis + potDurationMillis;
	}

	/** True once a bust or automatic payout has finished its wheel and pot presentation. */
	public static boolean terminalPresentationComplete(long elapsedMillis, long wheelDurationMillis,
			long potDurationMillis, boolean bust, boolean automaticPayout) {
		return (bust || automaticPayout) && resultPresentationComplete(elapsedMillis, wheelDurationMillis, potDurationMillis);
	}
}
