package com.obdavo.gachaworks.client.animation;

import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Drives three reels from a shared spin start to fixed stop timings.
 *
 * <p>Reel 1 locks at 6.0 s, reel 2 at 8.0 s, and reel 3 at 10.0 s. After locking on its
 * target, each reel shows a short bounce that decays to zero.</p>
 */
public final class CursedReelAnimation {
	/** Moving-strip stop timings in milliseconds after the spin starts. */
	private static final long[] STOP_TIMES_MILLIS = { 6_000L, 8_000L, 10_000L };

	/** Duration of the post-lock bounce decay. */
	private static final long SETTLE_DURATION_MILLIS = 260L;

	private final long startTimeMillis;
	private final List<Integer> targets;
	private final long seed;

	public CursedReelAnimation(long startTimeMillis, List<Integer> targets, long seed) {
		Objects.requireNonNull(targets, "targets");
		// Exactly three targets are required. They are copied, so later changes to the caller's
		// list have no effect.
		if (targets.size() != 3) throw new IllegalArgumentException("exactly 3 reel targets are required");
		this.startTimeMillis = startTimeMillis;
		this.targets = List.copyOf(targets);
		this.seed = seed;
	}

	/**
	 * index must be 0..2.
	 */
	public long stopTimeMillis(int index) {
		return STOP_TIMES_MILLIS[index];
	}

	public long totalDurationMillis() {
		return STOP_TIMES_MILLIS[2];
	}

	public boolean isComplete(long now) {
		return elapsed(now) >= totalDurationMillis();
	}

	public ReelState reel(int index, long now) {
		long elapsed = elapsed(now);
		long stopTime = STOP_TIMES_MILLIS[index];
		int target = targets.get(index);
		// Each reel ends on its target, so the moving strip already shows the symbol it locks on.
		double endpoint = target;
		if (elapsed >= stopTime) {
			double bounce = settleOffset(elapsed - stopTime, index);
			// Once past its stop time a reel reports the target itself. Only the bounce moves it.
			return new ReelState(true, target, endpoint + bounce, bounce);
		}

		double progress = clamp01(elapsed / (double) stopTime);
		double eased;
		// Quadratic start covering 0.09 of the distance over the first 18 % of time. After that a
		// 2.4-power ease-out covers the remaining 0.91. Both parts meet at 0.09, so the motion has
		// no jump.
		if (progress < 0.18D) eased = 0.50D * Math.pow(progress / 0.18D, 2D) * 0.18D;
		else eased = 0.09D + 0.91D * (1D - Math.pow(1D - (progress - 0.18D) / 0.82D, 2.4D));

		// Distance is 40 to 48 symbols. A new Random with the same seed each frame keeps this
		// value fixed for the reel, so frames agree.
		double distance = 40D + new Random(seed + index * 31L).nextInt(9);
		// Starts distance symbols before the endpoint and arrives on it at progress 1.
		double position = endpoint - distance + distance * eased;
		return new ReelState(false, target, position, 0D);
	}

	/** Returns the symbol indices above, on, and below the centre line. */
	public List<Integer> visibleSymbols(int index, long now, int symbolCount) {
		if (symbolCount < 1) throw new IllegalArgumentException("symbolCount must be positive");
		ReelState state = reel(index, now);
		int center = state.stopped()
				? state.symbol()
				: Math.floorMod((int) Math.floor(state.stripPosition() + 0.5D), symbolCount);
		return List.of(
				Math.floorMod(center - 1, symbolCount),
				Math.floorMod(center, symbolCount),
				Math.floorMod(center + 1, symbolCount));
	}

	private long elapsed(long now) {
		// Readings before the start count as zero elapsed.
		return Math.max(0L, now - startTimeMillis);
	}

	private static double settleOffset(long elapsed, int index) {
		if (elapsed >= SETTLE_DURATION_MILLIS) return 0D;
		double t = elapsed / (double) SETTLE_DURATION_MILLIS;
		// Three half-periods of sine within 260 ms, damped linearly to zero. Amplitude is 0.28,
		// 0.25 and 0.22 for reels 0 to 2.
		return Math.sin(t * Math.PI * 3D) * (1D - t) * (0.28D - index * 0.03D);
	}

	private static double clamp01(double value) {
		return Math.max(0D, Math.min(1D, value));
	}

	public static final class ReelState {
		private final boolean stopped;
		private final int symbol;
		private final double stripPosition;
		private final double bounceOffset;

		ReelState(boolean stopped, int symbol, double stripPosition, double bounceOffset) {
			this.stopped = stopped;
			this.symbol = symbol;
			this.stripPosition = stripPosition;
			this.bounceOffset = bounceOffset;
		}

		public boolean stopped() {
			return stopped;
		}

		public int symbol() {
			return symbol;
		}

		public double stripPosition() {
			return stripPosition;
		}

		public double bounceOffset() {
			return bounceOffset;
		}

		/**
		 * Returns the same value as bounceOffset.
		 */
		public double offset() {
			return bounceOffset;
		}
	}
}
