// Stand-in for Minecraft's RandomSource: a seedable source of random numbers.
package net.minecraft.util;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public interface RandomSource {
    static RandomSource create() {
        return create(Seeded.UNSEEDED.nextLong());
    }

    /** Stand-in: every later unseeded source follows from this seed (the game's --seed), so a run repeats. */
    static void seedUnseeded(long seed) {
        Seeded.UNSEEDED.setSeed(seed);
    }

    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    /** java.util.Random's generator, the one the game's legacy source uses. */
    final class Seeded implements RandomSource {
        private static final Random UNSEEDED = new Random(ThreadLocalRandom.current().nextLong() ^ System.nanoTime());
        private final Random random;

        private Seeded(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
