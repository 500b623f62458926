package app.driver.random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base for int sources; the shared instance comes from the platform once, at class load.
 */
public abstract class RandomSource {
    private static final RandomSource SHARED;
    /**
     * Initialised before SHARED in the static block, but it reads SHARED only when called, so the
     * order is harmless.
     */
    public static final DelegatingRandom DEFAULT = new DelegatingRandom(null);

    public abstract int nextInt(int bound);

    public abstract int nextInt();

    public static final RandomSource getInstance() {
        return SHARED;
    }

    // Forwards every call to the shared platform instance
    public static final class DelegatingRandom extends RandomSource implements Serializable {
        private DelegatingRandom() {
        }

        /**
         * The marker is ignored; this only reaches the private constructor.
         */
        public DelegatingRandom(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int nextInt(int bound) {
            return RandomSource.getInstance().nextInt(bound);
        }

        @Override
        public int nextInt() {
            return RandomSource.getInstance().nextInt();
        }
    }

    static {
        RandomSource platformRandom = new ThreadLocalRandomSource();
        SHARED = platformRandom;
    }
}
