/*
 * Stand-in for AndroidX WorkManager's Constraints. The stand-in WorkManager keeps them with the
 * request but runs work without waiting on them.
 */
package androidx.work;

public final class Constraints
{
    private final NetworkType requiredNetworkType;

    private Constraints(NetworkType requiredNetworkType)
    {
        this.requiredNetworkType = requiredNetworkType;
    }

    public static final class Builder
    {
        private NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;

        public Builder setRequiredNetworkType(NetworkType networkType)
        {
            requiredNetworkType = networkType;
            return this;
        }

        public Constraints build()
        {
            return new Constraints(requiredNetworkType);
        }
    }
}
