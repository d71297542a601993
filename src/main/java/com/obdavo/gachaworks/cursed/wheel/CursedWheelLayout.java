/*
 * Builds the 28-entry wedge order for a wheel. A distribution's fixed layout is used as given;
 * otherwise the wedge counts are placed greedily with seeded tie-breaking, so the same seed and
 * the same counts iterated in the same order give the same wheel.
 */
package com.obdavo.gachaworks.cursed.wheel;

import com.obdavo.gachaworks.data.CursedWheelDefinition;
import com.obdavo.gachaworks.data.CursedWheelDistribution;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/** 28-wedge wheel layout; generated layouts avoid repeating a wedge right after itself where possible. */
public record CursedWheelLayout(List<String> wedgeIds) {

    public CursedWheelLayout {
        wedgeIds = List.copyOf(wedgeIds);
        if (wedgeIds.size() != CursedWheelDefinition.SEGMENT_COUNT)
            throw new IllegalArgumentException("layout must contain exactly 28 wedges");
    }

    public static CursedWheelLayout create(CursedWheelDistribution distribution, long seed) {
        if (!distribution.layout().isEmpty())
            return new CursedWheelLayout(distribution.layout());
        // The total check covers only generated layouts, because a fixed layout is checked by the
        // record constructor instead.
        List<String> entries = new ArrayList<>(CursedWheelDefinition.SEGMENT_COUNT);
        if (distribution.total() != CursedWheelDefinition.SEGMENT_COUNT)
            throw new IllegalArgumentException("distribution must contain exactly 28 wedges");
        Random random = new Random(seed);
        // Each wedge id gets a tie value from the seeded Random, drawn in the order the counts map
        // yields its entries, and ids with a zero count are dropped.
        List<Remaining> remaining = distribution.counts().entrySet().stream()
                .filter(entry -> entry.getValue() > 0).map(entry -> new Remaining(
                        entry.getKey(), entry.getValue(), random.nextInt()))
                .collect(Collectors.toCollection(ArrayList::new));
        String previous = null;
        // Each step takes the most plentiful wedge that differs from the previous one, and places
        // a repeat only when every remaining wedge equals the previous. Example: 20 A and 8 B
        // alternate A, B for 16 slots, and the last 12 A repeat. The last and first slots are
        // never compared.
        while (entries.size() < CursedWheelDefinition.SEGMENT_COUNT) {
            remaining.sort(Comparator.comparingInt(Remaining::count).reversed()
                    .thenComparingInt(Remaining::tie));
            Remaining chosen = remaining.getFirst();
            for (Remaining candidate : remaining)
                if (!candidate.id().equals(previous)) {
                    chosen = candidate;
                    break;
                }
            entries.add(chosen.id());
            chosen.decrement();
            remaining.removeIf(value -> value.count() == 0);
            previous = chosen.id();
        }
        return new CursedWheelLayout(entries);
    }

    /**
     * Mutable number of copies of a wedge still to place, together with its fixed tie value.
     */
    private static final class Remaining {
        private final String id;
        private int count;
        private final int tie;

        private Remaining(String id, int count, int tie) {
            this.id = id;
            this.count = count;
            this.tie = tie;
        }

        String id() {
            return id;
        }

        int count() {
            return count;
        }

        int tie() {
            return tie;
        }

        void decrement() {
            count--;
        }
    }
}
