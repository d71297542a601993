/*
 * Keeps one player's gacha counters at two levels: running totals, and a MachineStatistics per
 * machine id in a sorted map. recordPurchase and recordPull update both levels in one call, so
 * totals and per-machine values move together. The package-private setters and adders write single
 * values directly, clamping negatives or skipping null, blank or non-positive input. add merges
 * another player's statistics into this one. Every increment goes through saturatingAdd, so counts
 * stop at Long.MAX_VALUE instead of wrapping negative.
 */
package com.obdavo.gachaworks.stats;

import com.obdavo.gachaworks.loot.RarityTier;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** Purchase, spending and rarity counts for one player across all machines. */
public final class PlayerGachaStatistics {
	private long purchases;
	private long pulls;
	/**
	 * Maps payment item id to total amount paid; only positive amounts ever enter, so a missing id
	 * means nothing was spent with it.
	 */
	private final Map<String, Long> spentItems = new TreeMap<>();
	private final EnumMap<RarityTier, Long> rarityCounts = new EnumMap<>(RarityTier.class);
	/**
	 * A machine entry is created lazily by its first purchase or pull, so a machine appears here
	 * only after activity or putMachine.
	 */
	private final Map<String, MachineStatistics> machines = new TreeMap<>();

	/** Returns purchases across all machines, saturating at Long.MAX_VALUE. */
	public long purchases() {
		return purchases;
	}

	/** Returns pulls across all machines, saturating at Long.MAX_VALUE. */
	public long pulls() {
		return pulls;
	}

	/** Returns the pull count for one rarity across all machines. */
	public long rarityCount(RarityTier tier) {
		// A tier with no recorded pulls reads as 0, but a null tier throws NullPointerException.
		return rarityCounts.getOrDefault(Objects.requireNonNull(tier), 0L);
	}

	/** Returns payment item ids sorted lexicographically and counts for positive paid amounts. */
	public Map<String, Long> spentItems() {
		// The unmodifiable wrapper is a live view, so records made later show through it.
		return Collections.unmodifiableMap(spentItems);
	}

	/** Returns an unmodifiable view of per-machine statistics sorted by lexicographic source id. */
	public Map<String, MachineStatistics> machines() {
		return Collections.unmodifiableMap(machines);
	}

	void recordPurchase(String machineId, String paymentItemId, int paymentAmount) {
		// A null machine id throws NullPointerException and a blank one throws
		// IllegalArgumentException, both before any counter changes.
		String id = requireIdentifier(machineId);
		purchases = saturatingAdd(purchases, 1L);
		MachineStatistics machine = machines.computeIfAbsent(id, ignored -> new MachineStatistics());
		// The machine entry applies the same null and positive-amount test as the total below it.
		machine.recordPurchase(paymentItemId, paymentAmount);
		if (paymentItemId != null && paymentAmount > 0) {
			// The int amount is widened to long before merging; for example, a purchase paying 3
			// of an item after an earlier 5 leaves 8 under that id.
			spentItems.merge(paymentItemId, (long) paymentAmount, PlayerGachaStatistics::saturatingAdd);
		}
	}

	void recordPull(String sourceId, RarityTier tier) {
		String id = requireIdentifier(sourceId);
		// The tier is resolved before any counter changes, so a null tier throws without leaving
		// pulls incremented.
		RarityTier resolvedTier = Objects.requireNonNull(tier);
		pulls = saturatingAdd(pulls, 1L);
		rarityCounts.merge(resolvedTier, 1L, PlayerGachaStatistics::saturatingAdd);
		machines.computeIfAbsent(id, ignored -> new MachineStatistics()).recordPull(resolvedTier);
	}

	void setPurchases(long value) {
		// Negative input is clamped to 0, so -5 stores 0.
		purchases = nonNegative(value);
	}

	void setPulls(long value) {
		pulls = nonNegative(value);
	}

	void addSpentItem(String itemId, long value) {
		// Null or blank ids and zero or negative values are ignored rather than rejected.
		if (itemId != null && !itemId.isBlank() && value > 0L) spentItems.merge(itemId, value, PlayerGachaStatistics::saturatingAdd);
	}

	void addRarity(RarityTier tier, long value) {
		if (tier != null && value > 0L) rarityCounts.merge(tier, value, PlayerGachaStatistics::saturatingAdd);
	}

	void putMachine(String id, MachineStatistics statistics) {
		// Replaces any existing entry for the id instead of merging; invalid input is ignored
		// without error.
		if (id != null && !id.isBlank() && statistics != null) machines.put(id, statistics);
	}

	void add(PlayerGachaStatistics other) {
		Objects.requireNonNull(other, "other");
		purchases = saturatingAdd(purchases, other.purchases);
		pulls = saturatingAdd(pulls, other.pulls);
		// Spent items and rarities go through the filtering adders, so entries in other with blank
		// ids or non-positive counts are dropped.
		other.spentItems.forEach(this::addSpentItem);
		other.rarityCounts.forEach(this::addRarity);
		// A machine missing here gets a fresh entry first, so the result holds the union of both
		// machine sets with counts summed per id.
		other.machines.forEach((id, statistics) -> machines.computeIfAbsent(id, ignored -> new MachineStatistics()).add(statistics));
	}

	static long nonNegative(long value) {
		return Math.max(0L, value);
	}

	static long saturatingAdd(long left, long right) {
		// Compares against the headroom instead of adding, so the sum cannot wrap: left =
		// Long.MAX_VALUE - 2 and right = 5 meet the test and return Long.MAX_VALUE, while 2 and 3
		// return 5.
		if (left >= Long.MAX_VALUE - right) return Long.MAX_VALUE;
		return left + right;
	}

	private static String requireIdentifier(String identifier) {
		String value = Objects.requireNonNull(identifier, "identifier");
		if (value.isBlank()) throw new IllegalArgumentException("identifier must not be blank");
		return value;
	}

	/** Statistics for one player/machine pair or grouped totals. */
	public static final class MachineStatistics {
		private long purchases;
		private long pulls;
		private final Map<String, Long> spentItems = new TreeMap<>();
		private final EnumMap<RarityTier, Long> rarityCounts = new EnumMap<>(RarityTier.class);

		public long purchases() { return purchases; }
		public long pulls() { return pulls; }
		public long rarityCount(RarityTier tier) { return rarityCounts.getOrDefault(Objects.requireNonNull(tier), 0L); }
		public Map<String, Long> spentItems() { return Collections.unmodifiableMap(spentItems); }

		/**
		 * Only the enclosing class calls this, after it has validated the machine id and counted
		 * the purchase in its own totals.
		 */
		private void recordPurchase(String paymentItemId, int paymentAmount) {
			purchases = saturatingAdd(purchases, 1L);
			if (paymentItemId != null && paymentAmount > 0) spentItems.merge(paymentItemId, (long) paymentAmount, PlayerGachaStatistics::saturatingAdd);
		}

		private void recordPull(RarityTier tier) {
			pulls = saturatingAdd(pulls, 1L);
			rarityCounts.merge(tier, 1L, PlayerGachaStatistics::saturatingAdd);
		}

		void setPurchases(long value) { purchases = nonNegative(value); }
		void setPulls(long value) { pulls = nonNegative(value); }
		void addSpentItem(String itemId, long value) {
			if (itemId != null && !itemId.isBlank() && value > 0L) spentItems.merge(itemId, value, PlayerGachaStatistics::saturatingAdd);
		}
		void addRarity(RarityTier tier, long value) {
			if (tier != null && value > 0L) rarityCounts.merge(tier, value, PlayerGachaStatistics::saturatingAdd);
		}

		/**
		 * Counters sum saturatingly, while spent items and rarities pass through the filtering
		 * adders.
		 */
		private void add(MachineStatistics other) {
			purchases = saturatingAdd(purchases, other.purchases);
			pulls = saturatingAdd(pulls, other.pulls);
			other.spentItems.forEach(this::addSpentItem);
			other.rarityCounts.forEach(this::addRarity);
		}
	}
}
