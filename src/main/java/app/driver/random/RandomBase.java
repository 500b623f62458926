package app.driver.random;

import java.util.Random;

/**
 * Adapts a java.util.Random to RandomSource by forwarding each call.
 */
public abstract class RandomBase extends RandomSource {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextInt(int bound) {
        // bound must be positive or Random throws IllegalArgumentException.
        return getRandom().nextInt(bound);
    }
}
