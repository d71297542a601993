/*
 * Turns elapsed slot-spin time into the sound cues crossed since the previous call. The stored
 * elapsed time makes each cue fire once even when frames skip ahead.
 */
package com.obdavo.gachaworks.client.animation;

import java.util.ArrayList;
import java.util.List;

public final class CursedSlotSoundTimeline {
	public enum Cue {
		REEL_TICK,
		LEFT_LOCK,
		CENTRE_LOCK,
		RIGHT_LOCK,
		WIN_STEP,
		WIN_COMPLETE,
		BUST
	}

	private long lastElapsed;

	public long lastElapsed() {
		return lastElapsed;
	}

	public List<Cue> advance(long elapsed, boolean success, int oldPot, int newPot) {
		long clamped = Math.max(0L, elapsed);
		// Times at or before the last call, including going backwards, return nothing and leave
		// state unchanged.
		if (clamped <= lastElapsed) return List.of();
		List<Cue> cues = new ArrayList<>();
		// Reel ticks fire every 250 ms, up to 9750 ms.
		addRepeated(cues, Cue.REEL_TICK, 250L, Math.min(clamped, 9_750L));
		addCrossed(cues, Cue.LEFT_LOCK, 6_000L, clamped);
		addCrossed(cues, Cue.CENTRE_LOCK, 8_000L, clamped);
		addCrossed(cues, Cue.RIGHT_LOCK, 10_000L, clamped);
		if (success) {
			// One win step per pot gained, clamped to 1..12. Example: pot 3 to 7 gives 4 steps, at
			// 10313, 10625, 10938 and 11250 ms.
			int steps = Math.min(12, Math.max(1, newPot - oldPot));
			for (int index = 1; index <= steps; index++) {
				long threshold = 10_000L + Math.round(1_250d * index / steps);
				addCrossed(cues, Cue.WIN_STEP, threshold, clamped);
			}
			addCrossed(cues, Cue.WIN_COMPLETE, 11_250L, clamped);
		} else {
			addCrossed(cues, Cue.BUST, 10_000L, clamped);
		}
		lastElapsed = clamped;
		return List.copyOf(cues);
	}

	private void addRepeated(List<Cue> cues, Cue cue, long interval, long through) {
		long first = (lastElapsed / interval + 1L) * interval;
		for (long threshold = first; threshold <= through; threshold += interval) {
			cues.add(cue);
		}
	}

	private void addCrossed(List<Cue> cues, Cue cue, long threshold, long through) {
		if (lastElapsed < threshold && through >= threshold) cues.add(cue);
	}
}
