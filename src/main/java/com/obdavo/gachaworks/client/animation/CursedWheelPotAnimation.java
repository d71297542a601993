/*
 * Holds the old pot until landing, then counts linearly. Example: 10 to 20, landing 500, count
 * 1000, shows 15 at 1000 ms.
 */
package com.obdavo.gachaworks.client.animation;

/** Finds the displayed pot at an elapsed result-presentation time. */
public record CursedWheelPotAnimation(int oldPot, int newPot, int landingMillis, int countMillis) {
	public int valueAt(long elapsedMillis) {
		if (elapsedMillis <= landingMillis) return oldPot;
		if (elapsedMillis >= (long) landingMillis + countMillis) return newPot;
		double progress = (double) (elapsedMillis - landingMillis) / countMillis;
		return oldPot + (int) Math.round((newPot - oldPot) * progress);
	}
}
