package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.ArrayList;

/**
 * The chain lightning of a bullet spawner ("spawnChainlightning"). startChainLighting starts a
 * chain at an enemy; every nextBoltTime seconds a LightningBolt jumps from the last enemy reached
 * to the nearest enemy not yet hit, until maxBounces bolts have jumped or no enemy is left. The
 * bolts live boltTimeToLive seconds and deal their damage when they end; the manager updates and
 * paints them itself.
 */
public class ChainLightiningManager {
    private final String lightningAnim;
    private final VFXData lightningImpact;
    private final float boltTimeToLive;
    private final int maxBounces;
    private final Timer nextBoltTimer;

    private ArrayList<LightningBolt> bolts = new ArrayList<LightningBolt>();
    private ArrayList<GameObject> reached = new ArrayList<GameObject>();
    private GameObject current;
    private int bounces;

    public ChainLightiningManager(String lightningAnim, String lightningImpact, float boltTimeToLive, float nextBoltTime, int maxBounces) {
        this.lightningAnim = lightningAnim;
        this.lightningImpact = VFXData.parse(lightningImpact);
        this.boltTimeToLive = boltTimeToLive;
        this.maxBounces = maxBounces;
        this.nextBoltTimer = new Timer(nextBoltTime);
    }

    /**
     * Starts a chain at the enemy unless one is still running.
     */
    public void startChainLighting(GameObject first) {
        if (current != null) {
            return;
        }
        current = first;
        bounces = 0;
        reached.removeAllElements();
        reached.addElement(first);
        nextBoltTimer.activate();
        jump();
    }

    private void jump() {
        GameObject next = bounces < maxBounces ? PolygonMap.getInstance().getNearestEnemy(current, reached) : null;
        if (next == null) {
            current = null;
            nextBoltTimer.deactivate();
            return;
        }
        LightningBolt bolt = new LightningBolt();
        bolt.setLightiningboltEndPoint(current, next, lightningAnim, lightningImpact, boltTimeToLive, bounces);
        bolts.addElement(bolt);
        reached.addElement(next);
        current = next;
        bounces++;
    }

    public void update() {
        for (int i = bolts.size() - 1; i >= 0; i--) {
            LightningBolt bolt = bolts.elementAt(i);
            if (bolt.shouldRemove()) {
                bolts.removeElementAt(i);
                bolt.destroy();
            } else {
                bolt.updateEntity();
            }
        }
        if (current != null && nextBoltTimer.update()) {
            jump();
        }
    }

    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        for (int i = 0; i < bolts.size(); i++) {
            bolts.elementAt(i).paint(batch, cameraPoint);
        }
    }

    /**
     * Ends the chain and drops its bolts without their damage.
     */
    public void clear() {
        for (int i = 0; i < bolts.size(); i++) {
            bolts.elementAt(i)._deallocateClass();
        }
        bolts.removeAllElements();
        reached.removeAllElements();
        current = null;
        nextBoltTimer.deactivate();
    }
}
