package com.obdavo.gachaworks.client.animation;

/** Easing curves for the roll animations, over progress 0..1. */
public final class EasingFunctions {
	private EasingFunctions() {
	}

	/** Fast start, slow stop: 1 - (1 - t)^4. */
	public static double easeOutQuart(double t) {
		double rest = 1D - t;
		return 1D - rest * rest * rest * rest;
	}
}
