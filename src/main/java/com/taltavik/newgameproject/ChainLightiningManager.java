package com.taltavik.newgameproject;

/**
 * The chain lightning settings of a bullet spawner ("spawnChainlightning"): the bolt and impact
 * animations, how long a bolt lives, the delay before the next bolt and how many times it may
 * bounce. The spawner only keeps it; nothing in this game fires chain lightning.
 */
public class ChainLightiningManager {
    private final String lightningAnim;
    private final String lightningImpact;
    private final float boltTimeToLive;
    private final float nextBoltTime;
    private final int maxBounces;

    public ChainLightiningManager(String lightningAnim, String lightningImpact, float boltTimeToLive, float nextBoltTime, int maxBounces) {
        this.lightningAnim = lightningAnim;
        this.lightningImpact = lightningImpact;
        this.boltTimeToLive = boltTimeToLive;
        this.nextBoltTime = nextBoltTime;
        this.maxBounces = maxBounces;
    }
}
