/*
 * Manages a row of ten customer slots for one queue spot on the map, and keeps a static list of
 * every queue ordered by priority. Slot 0 is the head. Each update first shifts every group
 * forward one slot once the head is empty and the slot-1 group has arrived. It then closes gaps
 * further back and recomputes the Point each customer walks to. A slot holds one group, with
 * customerList and localPosition kept index-aligned, and static helpers choose a queue for
 * arrivals and the longest-waiting customer whose group fits the free seats.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class CafeCornerCustomerQueue extends GameObject {
    /**
     * Gap along x between the last customer of one slot and the first customer of the next, for
     * slots behind the head.
     */
    private static final float INCREMENT_BETWEEN_SLOTS = 240;
    /**
     * Spacing between the customers of the group at the head, which is laid out centred on
     * headOfQeuePos.
     */
    private static final float INCREMENT_BETWEEN_SLOTS_HEAD_OF_QUEUE = 90;
    /**
     * Spacing between customers of the same group in a slot behind the head.
     */
    private static final float INCREMENT_BETWEEN_LOCAL_POSITIONS = 100;
    private static final int NO_OF_SLOTS = 10;
    /**
     * Shared by every queue; each constructor appends to it and re-sorts it by descending
     * priority.
     */
    public static ArrayList<CafeCornerCustomerQueue> queues;
    /**
     * Negated sign of the map's x scale; it multiplies every spacing in update, so it sets which
     * way along x the line grows from position.
     */
    private final int facingDir;
    public ArrayList<QueueSlot> noOfQueuSlots;
    public float baseDrawOrderFromMap;
    public float customerScale;
    /**
     * Scratch storage for getCustomerToSeat, cleared at the start of each call.
     */
    public static DictionaryKeyValue<Integer, CornerCustomer> tempCustomerTable;
    public static Array<Integer> tempCustomerWaitTimerArray;
    /**
     * Set in onCreatedAllObjects from the belongsTo entity; update reads it whenever the head slot
     * holds customers.
     */
    private Point headOfQeuePos = null;
    /**
     * Scratch map from slot index to a copy of that slot's group, filled by the full shift.
     */
    private DictionaryKeyValue<Integer, ArrayList<CornerCustomer>> tempTable;
    private int priority;

    public CafeCornerCustomerQueue(EntityMapInfo entityMapInfo) {
        super(369, entityMapInfo);

        // Missing attributes fall back to baseDrawOrder -999, customerScale 1 and priority 1.
        baseDrawOrderFromMap = Float.parseFloat(entityMapInfo.attributes.get("baseDrawOrder", "-999"));
        noOfQueuSlots = new ArrayList<>(NO_OF_SLOTS);
        customerScale = Float.parseFloat(entityMapInfo.attributes.get("customerScale", "1"));
        priority = Integer.parseInt(entityMapInfo.attributes.get("priority", "1"));

        for (int i = 0; i < NO_OF_SLOTS; i++) {
            // Only index 0 is flagged as the head of the queue.
            QueueSlot queueSlot = new QueueSlot(i == 0, customerScale, this);
            noOfQueuSlots.addElement(queueSlot);
        }
        tempTable = new DictionaryKeyValue<>();
        facingDir = -Utility.getSign(entityMapInfo.scale[0]);
        // The static containers are created by the first queue constructed and shared by all later
        // ones.
        if (queues == null) queues = new ArrayList<>();
        if (tempCustomerTable == null) tempCustomerTable = new DictionaryKeyValue<>();
        if (tempCustomerWaitTimerArray == null) tempCustomerWaitTimerArray = new Array<>();

        queues.addElement(this);

        sort();      //SORTS AND STORES QUEUES BY PRORITY IN THE SAME ARRAYLIST FOR QUICK ACCESS
    }

    /**
     * Rebuilds queues in descending priority order and runs after every construction, so the list
     * stays ordered as queues are added.
     */
    private static void sort() {
        if (queues.size() == 1) return;
        Array<Integer> priorityArray = new Array<>();
        for (int i = 0; i < queues.size(); i++) {
            CafeCornerCustomerQueue queue = queues.elementAt(i);
            priorityArray.add(queue.priority);
        }

        // Sorting ascending and then reversing gives descending order, e.g. priorities 1, 3, 2
        // become 3, 2, 1.
        priorityArray.sort();
        priorityArray.reverse();
        // The rebuild takes queues from a copy of the list, so queues with equal priority all
        // survive in their original order.
        ArrayList<CafeCornerCustomerQueue> remaining = new ArrayList<>();
        remaining.addAllElements(queues);
        queues.removeAllElements();

        for (int i = 0; i < priorityArray.size; i++) {
            int priority = priorityArray.get(i);
            CafeCornerCustomerQueue queue = null;
            // Each priority value appears in priorityArray as often as among the queues, so a
            // match is always left in remaining.
            for (int j = 0; j < remaining.size(); j++) {
                if (remaining.elementAt(j).priority == priority) {
                    queue = remaining.elementAt(j);
                    break;
                }
            }
            remaining.removeElement(queue);
            queues.addElement(queue);
        }
    }

    /**
     * Orders a copy of the queues by ascending position.y through repeated removeUpperMostQueue
     * calls, then returns the queue at a random position in that order drawn from
     * PlatformService.nextInt(1, 3).
     */
    public static CafeCornerCustomerQueue getQueueFor4FoodCustomers(int amt) {
        try {
            ArrayList<CafeCornerCustomerQueue> selectedQueues = new ArrayList<>();
            ArrayList<CafeCornerCustomerQueue> candidateQueues = new ArrayList<>();

            for (int i = 0; i < queues.size(); i++) {
                candidateQueues.addElement(queues.elementAt(i));
            }
            while (candidateQueues.size() > 0) {
                CafeCornerCustomerQueue queue = CafeCornerCustomerQueue.removeUpperMostQueue(candidateQueues);
                selectedQueues.addElement(queue);
                candidateQueues.removeElement(queue);
            }
            return selectedQueues.elementAt(PlatformService.nextInt(1, 3));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int random = PlatformService.nextInt(queues.size());
        return queues.elementAt(random);
    }

    /**
     * Returns the queue with the most empty slots, head included. The strict comparison keeps the
     * earlier queue on ties, which after sort is the higher-priority one; free counts 4, 6, 6 pick
     * the second queue.
     */
    public static CafeCornerCustomerQueue getQueue(int amt) {
        CafeCornerCustomerQueue queue = queues.elementAt(0);
        int maxFreeSlots = queue.getNoOfEmptySlots(true);
        for (int i = 1; i < queues.size(); i++) {
            CafeCornerCustomerQueue q = queues.elementAt(i);
            int freeSlots = q.getNoOfEmptySlots(true);
            if (freeSlots > maxFreeSlots) {
                maxFreeSlots = freeSlots;
                queue = q;
            }
        }
        return queue;
    }

    /**
     * Returns the entry with the smallest position.y without removing it; the caller removes it.
     * Equal y keeps the earlier entry.
     */
    private static CafeCornerCustomerQueue removeUpperMostQueue(ArrayList<CafeCornerCustomerQueue> array) {

        if (array.size() == 1) return array.elementAt(0);
        CafeCornerCustomerQueue queue = array.elementAt(0);
        if (queue == null) return null;
        float _minY = queue.position.y;

        for (int i = 1; i < array.size(); i++) {
            CafeCornerCustomerQueue q = array.elementAt(i);
            float minY = q.position.y;
            if (minY < _minY) {
                queue = q;
                _minY = minY;
            }
        }
        return queue;
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // belongsTo names a map entity that only marks where the head stands; it is flagged for
        // removal and its position is copied as the head anchor.
        String getEntityName = entityMapInfo.attributes.get("belongsTo");
        if (getEntityName != null) {
            Entity entity = PolygonMap.entityNameTable.get(getEntityName);
            entity.setRemove(true);
            headOfQeuePos = new Point(entity.position.x, entity.position.y);
        }
    }

    public static boolean isAnyCustomerInLine() {
        for (int i = 0; i < queues.size(); i++) {
            CafeCornerCustomerQueue cond = queues.elementAt(i);
            if (cond.isCustomerPresent()) return true;
        }
        return false;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void update() {
        // The full shift runs only when slot 0 is empty and every customer in slot 1 reports
        // reaching its Point. An empty slot 1 also passes, so the groups behind still move up.
        if (queueHeadFree() && customerPresentAtSlot1())
            moveCustomersAhead();
        // anySlotFree is true when slots 1 to 9 are partly empty. Each moveCustomersAhead(1) call
        // moves one group into one gap, so looping once per slot lets several gaps close in one
        // frame.
        if (anySlotFree())
            for (int i = 0; i < noOfQueuSlots.size(); i++) {
                moveCustomersAhead(1);
            }

        // Draw order is forced to 100 on every frame.
        baseDrawOrder = drawOrder = 100;
        QueueSlot queueSlot = noOfQueuSlots.elementAt(0);

        // Customers at the head of the queue are spread centred around headOfQeuePos
        if (queueSlot.localPosition.size() > 0) {
            boolean isEvenNoOfCustomers = queueSlot.localPosition.size() % 2 == 0;
            float startingX = headOfQeuePos.x;

            // With n customers the start is hx minus 45 when n is even, then minus 90 per step;
            // n=4 gives hx-135, hx-45, hx+45, hx+135, and n=3 gives hx-90, hx, hx+90.
            if (isEvenNoOfCustomers)
                startingX -= INCREMENT_BETWEEN_SLOTS_HEAD_OF_QUEUE / 2;
            float div = queueSlot.localPosition.size() / 2f;
            int sub = (int) (isEvenNoOfCustomers ? div - 1 : div);
            for (int i = 0; i < sub; i++) {
                startingX -= INCREMENT_BETWEEN_SLOTS_HEAD_OF_QUEUE;
            }
            // For a single customer sub is already 0, so this keeps the start at hx.
            if(queueSlot.localPosition.size() == 1)
                startingX = headOfQeuePos.x;
            for (int i = 0; i < queueSlot.localPosition.size(); i++) {
                Point point = queueSlot.localPosition.elementAt(i);
                point.y = headOfQeuePos.y;
                point.x = startingX + i * INCREMENT_BETWEEN_SLOTS_HEAD_OF_QUEUE;
            }
        }

        // Behind the head, points run from position along facingDir, and lastX carries across
        // slots, so empty slots add no gap. With facingDir 1, a slot 1 of two customers and a slot
        // 2 of one, the points are x, x+100 and x+340.
        float lastX = 0;
        for (int i = 1; i < this.noOfQueuSlots.size(); i++) {
            queueSlot = noOfQueuSlots.elementAt(i);
            for (int j = 0; j < queueSlot.localPosition.size(); j++) {
                Point point = queueSlot.localPosition.elementAt(j);
                point.y = position.y;

                if (i == 1 && j == 0) {
                    point.x = position.x;
                } else {
                    point.x = lastX;

                    if (j == 0)
                        point.x += facingDir * INCREMENT_BETWEEN_SLOTS;
                    else
                        point.x += facingDir * INCREMENT_BETWEEN_LOCAL_POSITIONS;
                }
                lastX = point.x;
            }
        }
    }

    private boolean anySlotFree() {
        int freeSlots = getNoOfEmptySlots(false);
        // noOfQueuSlots.size()-1 is the number of non-head slots, so a fully empty line behind the
        // head returns false.
        return freeSlots != 0 && freeSlots != noOfQueuSlots.size() - 1;
    }

    /**
     * Counts slots with no customers; passing false skips the head slot.
     */
    private int getNoOfEmptySlots(boolean checkFirstSlot) {
        int freeSlot = 0;
        for (int i = (checkFirstSlot ? 0 : 1); i < noOfQueuSlots.size(); i++) {
            QueueSlot slot = noOfQueuSlots.elementAt(i);
            if (slot.customerList.size() == 0) {
                freeSlot++;
            }
        }
        return freeSlot;
    }

    public boolean isCustomerPresent() {
        for (int i = 0; i < noOfQueuSlots.size(); i++) {
            QueueSlot slot = noOfQueuSlots.elementAt(i);
            if (slot.customerList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses each customer's own queueSlot to look up its Point, which the moves keep pointing at
     * slot 1 for these customers.
     */
    private boolean customerPresentAtSlot1() {
        QueueSlot queueSlot = noOfQueuSlots.elementAt(1);
        if (queueSlot == null) return false;
        ArrayList<CornerCustomer> customers = queueSlot.customerList;
        if (customers == null) return false;
        for (int i = 0; i < customers.size(); i++) {
            CornerCustomer cr = customers.elementAt(i);
            if (!cr.reachedDestination(cr.queueSlot.getPosition(cr))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the first empty slot from index 1, then the first occupied slot after it, and moves
     * that whole group into the gap. With slots 1 and 2 empty and slot 3 occupied, the group goes
     * from 3 to 1, and the next call fills slot 2. The head slot is never a target.
     */
    private void moveCustomersAhead(int slot) {
        int firstEmptySlot = 0, firstOccupiedSlot = 0;

        for (int i = 1; i < noOfQueuSlots.size(); i++) {
            QueueSlot queueSlot = noOfQueuSlots.elementAt(i);
            if (queueSlot.customerList.size() == 0) {
                firstEmptySlot = i;
                break;
            }
        }
        for (int i = firstEmptySlot; i < noOfQueuSlots.size(); i++) {
            QueueSlot queueSlot = noOfQueuSlots.elementAt(i);
            if (queueSlot.customerList.size() > 0) {
                firstOccupiedSlot = i;
                break;
            }
        }

        // Zero means not found, because both searches start at index 1 or later.
        if (firstOccupiedSlot == 0 || firstEmptySlot == 0) return;

        QueueSlot queueSlot = noOfQueuSlots.elementAt(firstOccupiedSlot);        //Source Slot
        ArrayList<CornerCustomer> customersFromOriginalSlot = new ArrayList<>();
        customersFromOriginalSlot.addAllElements(queueSlot.customerList);
        for (int i = 0; i < queueSlot.customerList.size(); i++) {
            // Customers are detached, and their Points are dropped with the list, so addCustomer
            // can rebuild both lists index-aligned in the target slot.
            queueSlot.customerList.elementAt(i).queueSlot = null;
        }
        queueSlot.localPosition.removeAllElements();
        queueSlot.customerList.removeAllElements();

        QueueSlot targetSlot = noOfQueuSlots.elementAt(firstEmptySlot);          //Target Slot

        if (customersFromOriginalSlot.size() > 0) {
            for (int i = 0; i < customersFromOriginalSlot.size(); i++) {
                CornerCustomer cr = customersFromOriginalSlot.elementAt(i);
                targetSlot.addCustomer(cr);
                cr.queueSlot = targetSlot;
            }
        }
    }

    /**
     * Moves every group in slots 1 to 9 down one index, so slot 1 goes into the head. Slot 0 is
     * not cleared first, so this depends on the queueHeadFree check in update. Slot 9 ends empty
     * because key 10 is never stored in tempTable.
     */
    private void moveCustomersAhead() {
        for (int i = 1; i < noOfQueuSlots.size(); i++) {
            QueueSlot queueSlot = noOfQueuSlots.elementAt(i);
            ArrayList<CornerCustomer> temp = new ArrayList<>();
            temp.addAllElements(queueSlot.customerList);
            tempTable.put(i, temp);

            for (int cr = 0; cr < queueSlot.customerList.size(); cr++) {
                queueSlot.customerList.elementAt(cr).queueSlot = null;
            }
            queueSlot.localPosition.removeAllElements();
            queueSlot.customerList.removeAllElements();
        }

        for (int i = 0; i < noOfQueuSlots.size(); i++) {
            ArrayList<CornerCustomer> arrayList = tempTable.get(i + 1);
            if (arrayList != null && arrayList.size() > 0) {
                QueueSlot tarSlot = noOfQueuSlots.elementAt(i);
                for (int cr = 0; cr < arrayList.size(); cr++) {
                    CornerCustomer customer = arrayList.elementAt(cr);
                    tarSlot.addCustomer(customer);
                    customer.queueSlot = tarSlot;
                }
            }
        }
    }

    private boolean queueHeadFree() {
        QueueSlot firstSlot = noOfQueuSlots.elementAt(0);
        return firstSlot.customerList.size() == 0;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        for (int i = 0; i < noOfQueuSlots.size(); i++) {
            QueueSlot slot = noOfQueuSlots.elementAt(i);
            slot.paint(polygonSpriteBatch, point);
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box centred on position.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void animationEvent(int কলিজা, float ধড়কন, String পালবেনা) {

    }

    @Override
    public void animationStateComplete(int পালবেনা) {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Returns the first empty slot, head included, or null when all ten hold a group.
     */
    public QueueSlot getFreeSlot() {
        for (int i = 0; i < noOfQueuSlots.size(); i++) {
            QueueSlot slot = noOfQueuSlots.elementAt(i);
            if (slot.customerList.size() == 0) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Takes, from each queue, the first group that fits the seats and returns the single customer
     * with the highest wait tick count. For example, fitting customers with 50 and 80 ticks in one
     * queue and 120 in another give the 120-tick one. Customers with equal counts overwrite each
     * other in the table, so the last one stored wins. Returns null when no queue has a fitting
     * group.
     */
    public static CornerCustomer getCustomerToSeat(int noOfAvailableSeats) {
        tempCustomerTable.clear();
        tempCustomerWaitTimerArray.clear();
        for (int i = 0; i < queues.size(); i++) {
            CafeCornerCustomerQueue q = queues.elementAt(i);
            if (q == null) continue;
            CafeCornerCustomerQueue.QueueSlot firstOccupiedSlot = q._getFirstOccupiedSlot(noOfAvailableSeats);
            if (firstOccupiedSlot == null) continue;

            ArrayList<CornerCustomer> customers = firstOccupiedSlot.customerList;
            for (int j = 0; j < customers.size(); j++) {
                CornerCustomer cr = customers.elementAt(j);
                tempCustomerTable.put(cr.totalWaitTimer.getNoOfTicks(), cr);
                tempCustomerWaitTimerArray.add(cr.totalWaitTimer.getNoOfTicks());
            }
        }
        tempCustomerWaitTimerArray.sort();
        tempCustomerWaitTimerArray.reverse();

        for (int i = 0; i < tempCustomerWaitTimerArray.size; i++) {
            Integer t = tempCustomerWaitTimerArray.get(i);
            if (t == null) continue;
            CornerCustomer customer = tempCustomerTable.get(t);
            if (customer != null) return customer;
        }

        return null;
    }

    /**
     * Groups larger than the seat count are skipped, so a later smaller group can be chosen. With
     * 2 seats, a head group of 3 and a slot-1 group of 2, slot 1 is returned.
     */
    public QueueSlot _getFirstOccupiedSlot(int noOfAvailableSeats) {
        for (int i = 0; i < noOfQueuSlots.size(); i++) {
            QueueSlot slot = noOfQueuSlots.elementAt(i);
            if (slot.customerList.size() == 0) continue;

            if (noOfAvailableSeats >= slot.customerList.size())
                return slot;
        }
        return null;
    }

    /**
     * Same scan as _getFirstOccupiedSlot, with no check on group size.
     */
    public QueueSlot getFirstOccupiedSlot() {
        for (int i = 0; i < noOfQueuSlots.size(); i++) {
            QueueSlot slot = noOfQueuSlots.elementAt(i);
            if (slot.customerList.size() == 0) continue;
            return slot;
        }
        return null;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * One position in the line, holding a group of customers together with one Point per customer
     * at the same index.
     */
    class QueueSlot {
        public ArrayList<CornerCustomer> customerList;
        public ArrayList<Point> localPosition;
        private ColorRGBA colorRGBA;
        public boolean isHeadOfQueue;
        public CafeCornerCustomerQueue queueObj;
        public float customerScale;

        QueueSlot(boolean isHeadOfQueue, float customerScale, CafeCornerCustomerQueue queueObj) {
            this.isHeadOfQueue = isHeadOfQueue;
            customerList = new ArrayList<>();
            localPosition = new ArrayList<>();
            colorRGBA = ColorRGBA.getRandomColor();
            this.customerScale = customerScale;
            this.queueObj = queueObj;
        }

        public void addCustomer(CornerCustomer customer) {
            customerList.addElement(customer);
            localPosition.addElement(new Point());
        }

        /**
         * Removes the last Point rather than the customer's own. This works because update
         * rewrites every Point by index on each frame.
         */
        public void free(CornerCustomer customer, boolean showVFX) {
            customerList.removeElement(customer);
            localPosition.removeElementAt(localPosition.size() - 1);
            if (showVFX) {
                VFX.createVFX(VFX.CUSTOMER_EXIT_1, customer.position.x, customer.position.y, false, 1, customer);
                VFX.createVFX(VFX.CUSTOMER_EXIT_2, customer.position.x, customer.position.y, false, 1, customer);
            }
        }

        /**
         * Looks up the customer's index in customerList and returns the Point at the same index in
         * localPosition.
         */
        public Point getPosition(CornerCustomer customer) {
            int index = customerList.getIndex(customer);
            return localPosition.elementAt(index);
        }

        public void paint(PolygonSpriteBatch g, Point point) {
            // Markers are drawn only when debugging is enabled: one point per position in this
            // slot's random colour, plus a red line from each position to every customer in the
            // slot.
            if (!Debug.enabled) return;
            for (int i = 0; i < localPosition.size(); i++) {
                Point position = localPosition.elementAt(i);
                Bitmap.drawPoint(g, position.x, position.y, point, colorRGBA);
                for (int j = 0; j < customerList.size(); j++) {
                    CornerCustomer customer = customerList.elementAt(j);
                    Bitmap.drawLine(g, position.x, position.y, customer.position.x, customer.position.y, 2, 255, 0, 0, 255, point);
                }
            }
        }

        /**
         * Resolved on the enclosing queue instance, since QueueSlot is an inner class.
         */
        public Point getDestPoint() {
            return getClosestToPlayerWaitressDestPoint();
        }
    }
}
