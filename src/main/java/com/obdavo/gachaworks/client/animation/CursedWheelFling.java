package com.obdavo.gachaworks.client.animation;

/** Turns a dragged hand's motion into a fling intensity; only commits above minimum travel and speed. */
public final class CursedWheelFling {
	private double lastAngle; private long lastTime; private double travel; private double velocity; private boolean pressed;
	public void press(double angle, long time) { lastAngle = angle; lastTime = time; travel = 0; velocity = 0; pressed = true; }
	public void drag(double angle, long time) {
		if (!pressed) return;
		// unwrap keeps each step in −π..π, so crossing the ±π seam is not read as almost a full
		// turn. Elapsed time is at least 1 ms, which avoids division by zero.
		double delta = unwrap(angle - lastAngle); long elapsed = Math.max(1L, time - lastTime);
		// Velocity in radians per second comes from the latest step only, so release reflects the
		// final motion.
		travel += Math.abs(delta); velocity = Math.abs(delta) * 1000.0 / elapsed; lastAngle = angle; lastTime = time;
	}
	public FlingResult release(double angle, long time) {
		// A release point away from the last drag counts as a final drag; one at the same point
		// (the game drags to where the button comes up) keeps the last motion's speed. A fling
		// needs a press, at least 1 radian of total travel and at least 0.5 rad/s.
		if (angle != lastAngle) drag(angle, time); boolean fling = pressed && travel >= 1.0 && velocity >= 0.5;
		// Intensity is velocity × 20, capped at 100. Anything from 5 rad/s upward gives the
		// maximum.
		int intensity = fling ? (int) Math.round(Math.min(100.0, velocity * 20.0)) : 0; pressed = false;
		return new FlingResult(fling, intensity);
	}
	private static double unwrap(double value) { while (value > Math.PI) value -= Math.PI * 2.0; while (value < -Math.PI) value += Math.PI * 2.0; return value; }
	public record FlingResult(boolean committed, int intensity) {}
}
