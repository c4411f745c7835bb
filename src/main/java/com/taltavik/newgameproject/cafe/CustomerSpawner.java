/*
 * Spawns a level's customers in successive groups called stacks. Each stack's size comes from the
 * level's pipe-separated stack string, and customers within a stack are spaced by a randomisable
 * interval. The next stack starts only after every active customer has left and a stack interval
 * has elapsed. update drives three timers, spawnCustomer and onCustomerLeave keep the counters,
 * and checkForLevelEnd ends the level once all customers have exited.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class CustomerSpawner extends GameObject {
    public static CustomerSpawner instance;
    private Timer initialDelayTimer = new Timer(5f);
    private Timer intervalBetweenStackTimer = new Timer(2f);
    private Timer intervalBetwenCustomers = new Timer(2f);
    /**
     * currentStackIndex starts at -1 so that the first nextStack selects stack 0;
     * currentActiveCustomers counts spawned customers that have not yet left.
     */
    private int totalCustomersSpawned,  totalCustomersSpawnedInStack,  totalCustomersExited,  currentActiveCustomers,  currentStackIndex = -1,  maxCustomersToSpawnInStack;
    /**
     * Read from the current level when the spawner is constructed, so that level must already be
     * set.
     */
    private int maxCustomersToSpawnInLevel = LevelInfo.getCurrentLevel().getCustomerCount();
    private int limitSpawnedCustomers = LevelInfo.getCurrentLevel().getLimitSpawnedCustomers();
    private int stack[];
    public CustomerSpawner(EntityMapInfo entityMapInfo) {
        super(375, entityMapInfo);
        instance = this;
        ScoreManager.setTotalCustomers(maxCustomersToSpawnInLevel);
        BitmapCacher.loadCustomerSkeletonRes();
    }
    /**
     * For levels forcing non-duplicate customers, the departing customer's skeleton resources go
     * back to the pool so they can be used again.
     */
    public static void onCustomerRemoved(SkeletonResources skeletonResources){
        if(LevelInfo.getCurrentLevel().isForceNonDuplicateCustomers()){
            BitmapCacher.customerSkeletonResourcesNumberPool.forceAddElement(skeletonResources);
        }
    }
    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String customerSpawnStack = LevelInfo.getCurrentLevel().getCustomerStackFiltered();
        // Example: "2|3" gives stack {2,3}, meaning two customers, then three. A non-numeric entry
        // makes parseInt throw.
        String[] customerStackArray = customerSpawnStack.split("\\|");
        stack = new int[customerStackArray.length];
        for (int i = 0; i < customerStackArray.length; i++) {
            stack[i] = Integer.parseInt(customerStackArray[i]);
        }
        startInitialTimer();
    }

    private void initIntervalBetweenCustomers() {
        String intervalBetweenTwoCustomerSpawn = LevelInfo.getCurrentLevel().getIntervalBetweenTwoCustomerSpawn();
        int timer;
        // A value such as "3-5" gives min 3 and max 5, passed to nextInt as 3 and 6; a plain "4"
        // is used as is.
        if (intervalBetweenTwoCustomerSpawn.contains("-")) {
            String[] split = intervalBetweenTwoCustomerSpawn.split("-");
            int min = Integer.parseInt(split[0]), max = Integer.parseInt(split[1]);
            timer = PlatformService.nextInt(min, max + 1);
        } else
            timer = Integer.parseInt(intervalBetweenTwoCustomerSpawn);

        this.intervalBetwenCustomers.reInitialize(timer);
    }

    private void initIntervalBetweenStacks() {
        String intervalBetweenStacks = LevelInfo.getCurrentLevel().getIntervalBetweenStacks();
        int timer;
        if (intervalBetweenStacks.contains("-")) {
            String[] split = intervalBetweenStacks.split("-");
            int min = Integer.parseInt(split[0]), max = Integer.parseInt(split[1]);
            timer = PlatformService.nextInt(min, max + 1);
        } else
            timer = Integer.parseInt(intervalBetweenStacks);

        this.intervalBetweenStackTimer.reInitialize(timer);
    }

    @Override
    protected void onAwake() {
        super.onAwake();
        CafeFoodOrder.generateFoodOrderList(maxCustomersToSpawnInLevel);
    }

    @Override
    public void initialize() {

    }

    @Override
    public void update() {

        // When the initial delay ends, the first stack is selected and its first customer spawns
        // at once; nothing else runs until then.
        if (initialDelayTimer.update()) {
            initialDelayTimer.deactivate();
            nextStack();
            spawnCustomer();
        }
        if (initialDelayTimer.isActive())
            return;

        // -1 means no limit. At the limit this returns before the interval timers are updated, so
        // they pause until a customer leaves.
        if (limitSpawnedCustomers != -1 && currentActiveCustomers >= limitSpawnedCustomers)
            return;

        if (intervalBetwenCustomers.update()) {
            intervalBetwenCustomers.deactivate();
            spawnCustomer();
        }
        if (intervalBetweenStackTimer.update()) {
            intervalBetweenStackTimer.deactivate();
            nextStack();
            spawnCustomer();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }


    private void nextStack() {
        this.totalCustomersSpawnedInStack = 0;
        currentStackIndex++;
        this.maxCustomersToSpawnInStack = stack[currentStackIndex];
    }

    public int getTotalCustomersSpawned() {
        return totalCustomersSpawned;
    }

    public void spawnCustomer() {
        // Stops at the level total; each spawn then raises the level, stack and active counters
        // together.
        if (totalCustomersSpawned == maxCustomersToSpawnInLevel)
            return;

        spawn(CafeCornerCustomerQueue.getQueue(totalCustomersSpawned),totalCustomersSpawned);

        totalCustomersSpawned++;
        totalCustomersSpawnedInStack++;
        currentActiveCustomers++;

        // The next customer of a stack is scheduled only while the stack is not full; a full stack
        // waits for onCustomerLeave.
        if (isCustomersInStackRemaining()) {
            initIntervalBetweenCustomers();
            intervalBetwenCustomers.activate();
        }
    }

    private void spawn(CafeCornerCustomerQueue cafeCornerCustomerQueue,int total){
        String[] forceSpineFiles = LevelInfo.getCurrentLevel().getForceCustomerSpineArray();
        // The level can force spine files for its first customers by spawn index; later customers
        // pass null.
        SkeletonResources skeletonResources = totalCustomersSpawned < forceSpineFiles.length? BitmapCacher.getCustomerSkeletonRes(forceSpineFiles[totalCustomersSpawned]):null;
        CornerCustomer.spawn(cafeCornerCustomerQueue,skeletonResources, total);
    }

    private boolean isCustomersInStackRemaining() {
        if (totalCustomersSpawnedInStack < maxCustomersToSpawnInStack) {
            return true;
        } else
            return false;
    }

    public void startInitialTimer() {
        float initialTimer = LevelInfo.getCurrentLevel().getInitialTimer();
        initialDelayTimer.reInitialize(initialTimer);
        initialDelayTimer.activate();
    }

    /**
     * The next stack is scheduled only when the current stack has fully spawned and every active
     * customer has left. Ending the level is left to checkForLevelEnd.
     */
    public void onCustomerLeave() {
        currentActiveCustomers--;
        totalCustomersExited++;
        if (totalCustomersExited == maxCustomersToSpawnInLevel)
            return;

        if (currentActiveCustomers == 0 && totalCustomersSpawnedInStack == maxCustomersToSpawnInStack) {
            if (isStackRemaining()) {
                initIntervalBetweenStacks();
                intervalBetweenStackTimer.activate();
            }else if(totalCustomersExited < maxCustomersToSpawnInLevel){
                // Once the stacks run out, the index steps back so that nextStack repeats the last
                // stack. Example: with {2,3} and 7 customers, the third round allows 3 but
                // spawnCustomer stops at 7, after 2.
                currentStackIndex --;
                initIntervalBetweenStacks();
                intervalBetweenStackTimer.activate();
            }
        }
    }

    private void levelEnd() {
        ViewGameplay.getPlayer().levelEndEvent(false);
    }

    private boolean isStackRemaining() {
        if (currentStackIndex < stack.length - 1) {
            return true;
        } else
            return false;
    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void animationEvent(int animationId, float a, String s) { }

    public void checkForLevelEnd() {
        if (totalCustomersExited == maxCustomersToSpawnInLevel)
            levelEnd();
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }
}
