/*
 * Decides spawn rolls whose chance grows by a fixed step after each miss and drops back to the
 * base chance after each hit. A roll is refused outright once hits reach maxSuccessfulRolls or the
 * caller-kept spawned count reaches maxSimultaneousLimit.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.platform.PlatformService;

public class Probability {
    private float baseProbability;
    private float currentProbability;
    private float incrementProbability;
    private int maxSuccessfulRolls;
    private int currentSuccessfulRolls;
    private int maxSimultaneousLimit;
    private int currentSpawned;

    public Probability(float baseProbability, float incrementProbability, int maxSuccessfulRolls, int maxSimultaneousLimit) {
        this.baseProbability = baseProbability;
        this.currentProbability = baseProbability;
        this.incrementProbability = incrementProbability;
        this.maxSuccessfulRolls = maxSuccessfulRolls;
        this.currentSuccessfulRolls = 0;
        this.maxSimultaneousLimit = maxSimultaneousLimit;
        this.currentSpawned = 0;
    }

    public boolean rollProbability() {
        // currentSpawned only moves through incrementCurrentSpawned and decreaseCurrentSpawned, so
        // callers must pair them for this gate to reopen.
        if (currentSpawned >= maxSimultaneousLimit) {
            return false;
        }
        if (currentSuccessfulRolls >= maxSuccessfulRolls) {
            return false;
        }
        // A hit means the integer from nextInt(1, 101) is at most currentProbability; with base 10
        // and step 5, three misses go 10, 15, 20, and a hit returns to 10 and counts toward
        // maxSuccessfulRolls.
        if (PlatformService.nextInt(1, 101) <= currentProbability) {
            reset();
            currentSuccessfulRolls++;
            return true;
        } else {
            increment();
            return false;
        }
    }

    private void increment() {
        currentProbability += incrementProbability;
    }

    private void reset() {
        currentProbability = baseProbability;
    }


    public void incrementCurrentSpawned() {
        currentSpawned++;
    }

    public void decreaseCurrentSpawned() {
        currentSpawned--;
    }
}
