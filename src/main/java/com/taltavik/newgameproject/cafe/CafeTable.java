/*
 * A clickable cafe table, anchored to a bone of a formation skeleton, that owns its chairs, the
 * spots where the player can stand to serve it, and a FoodOrderPanel showing its orders.
 * Construction registers the table in the static allTables list. It then builds an animation name
 * from the bone name, the level's table theme and the orientation, and that name decides capacity,
 * chairs and stand bones. Static helpers choose tables for arriving customers: currentCustomerList
 * counts who is assigned, while each chair records who actually sits there. A click walks the
 * player to the nearest reachable stand point, and external event 622 makes waiting customers give
 * their order.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafeTable extends GameObject
{

    /**
     * Written in updateAnimAndScale but not read anywhere in this class.
     */
    private float PERSEPECTIVE_SCALE = 1f;

    /**
     * Every constructed table appends itself here through statics(), and the static lookups scan
     * it in that insertion order; nothing in this class removes tables.
     */
    public static ArrayList<CafeTable> allTables;

    public final SpineSkeleton formationSpineSkeleton;
    public final ArrayList<Bone> activeBones;

    private final String orientation;   //valid values - top,bottom,left,right
    private final String animName;
    private final Bone formationBone;
    /**
     * Customers assigned to this table, counted as soon as addCustomer runs and before they take a
     * chair; capacity minus its size is the free room the static lookups test.
     */
    private final ArrayList<CornerCustomer> currentCustomerList;

    /**
     * Set once in readAttributes to 4, 3, 2 or 1 depending on the animation name.
     */
    public int capacity;

    /**
     * Chairs are built from this table's own skeleton and added to the map as separate entities in
     * addChairsToEntityList.
     */
    public ArrayList<CafeChair> cafeChairList;
    /**
     * Bones around the table where the player may stand; getPlayerDestinationPoints2 turns each
     * into a walkable candidate point.
     */
    public ArrayList<Bone> playerStandBones;
    /**
     * This class only creates this map and draws its points in green in paint.
     */
    public DictionaryKeyValue<String, ArrayList<Point>> pointHistory;
    /**
     * Reused by onClick so that a click does not allocate a new destination point.
     */
    private Point tempPoint;


    /**
     * Static and never assigned in this class, so it stays 0 unless set elsewhere.
     */
    public static int CHAIR_OFFSET;

    private Bone orderBubbleBone;


    private FoodOrderPanel foodOrderPanel;


    /**
     * Scratch lists for getPlayerDestinationPoints2; the X and Y entries at the same index form
     * one candidate point.
     */
    public ArrayList<Float> tempListX;
    public ArrayList<Float> tempListY;

    public CafeTable(Bone formationBone, SpineSkeleton formationSpineSkeleton, ArrayList<Bone> activeBones)
    {
        super(43);
        // Registration in allTables happens first, before any animation or chair exists.
        statics();

        this.position.set(formationBone.getWorldX(), formationBone.getWorldY());
        this.activeBones = activeBones;
        this.formationSpineSkeleton = formationSpineSkeleton;
        this.name = "CafeTable." + PlatformService.nextInt();
        String animName = formationBone.getData().getName();
        // Orientation is looked up with the raw bone name, and it must be set before
        // parseAnimName, which appends it to the animation name.
        this.orientation = LevelInfo.getCurrentLevel().getOrientation(animName);
        this.animName = parseAnimName(formationBone);
        this.formationBone = formationBone;



        // The shared table skeleton data must be loaded before BitmapCacher.cafeTable is passed to
        // the animation.
        BitmapCacher.loadCafeTable();
        animation = new SkeletonAnimation(this, BitmapCacher.cafeTable);
        collision = new CollisionSpine(((SkeletonAnimation) animation).skeletonAnimation.skeleton);
        this.currentCustomerList = new ArrayList<>();
        isClickable = true;

        // Needs animation to exist already, because the chairs and stand bones are taken from its
        // skeleton.
        readAttributes(this.animName);
        pointHistory = new DictionaryKeyValue<>();
        tempPoint = new Point();
        // The FoodOrderPanel is moved to this bone every frame in update.
        orderBubbleBone = ((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("orderBubble");

        foodOrderPanel = new FoodOrderPanel(this);

        tempListX = new ArrayList<>();
        tempListY = new ArrayList<>();
    }

    /**
     * Called from onCreatedAllObjects, after all map objects exist; null entries in the chair list
     * are skipped.
     */
    public void addChairsToEntityList() {
        for (int i = 0; i < cafeChairList.size(); i++) {
            CafeChair cafeChair = cafeChairList.elementAt(i);
            if (cafeChair != null) PolygonMap.getInstance().addToEntityList(cafeChair);

        }
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        addChairsToEntityList();
    }

    @Override
    public void searchForFootBone() {
        if (animation != null && ((SkeletonAnimation) animation).skeletonAnimation != null) {
            feetBone = ((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("drawOrderBone");
        }
    }

    @Override
    public void initialize() {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Checks if the table has free chairs and no customers yet
     * @return Returns true -> table is empty and has space
     */
    public boolean hasSpace(){
        // For example, capacity 2 with no customers gives true, but capacity 2 with one customer
        // gives false even though a chair is still free.
        return capacity - currentCustomerList.size() > 0 && currentCustomerList.size()==0;
    }

    /**
     * Returns a table that has free space, preferring tables with fewer customers
     */
    public static CafeTable getTableWithSpace() {

        // Four passes over allTables. The first looks for an empty table, the next two for tables
        // holding exactly one and exactly two customers, and the last for any table with room.
        // With table A (capacity 4, 3 customers) and table B (capacity 2, 1 customer), the second
        // pass returns B. The result is null only when every table is full.
        for (int i = 0; i < allTables.size(); i++)
        {
            CafeTable cafeTable = allTables.elementAt(i);
            if(cafeTable.capacity - cafeTable.currentCustomerList.size()>0 &&
                    cafeTable.currentCustomerList.size() == 0){
                return cafeTable;
            }
        }
        for (int i = 0; i < allTables.size(); i++)
        {
            CafeTable cafeTable = allTables.elementAt(i);
            if(cafeTable.capacity - cafeTable.currentCustomerList.size()>0 &&
                    cafeTable.currentCustomerList.size() == 1){
                return cafeTable;
            }
        }
        for (int i = 0; i < allTables.size(); i++)
        {
            CafeTable cafeTable = allTables.elementAt(i);
            if(cafeTable.capacity - cafeTable.currentCustomerList.size()>0 &&
                    cafeTable.currentCustomerList.size() == 2){
                return cafeTable;
            }
        }

        for (int i = 0; i < allTables.size(); i++)
        {
            CafeTable cafeTable = allTables.elementAt(i);
            if(cafeTable.capacity - cafeTable.currentCustomerList.size() > 0){
                return cafeTable;
            }
        }

        return null;
    }

    public static boolean isAnyTableFree()
    {
        // Uses the same test as the last pass of getTableWithSpace, so that method returns
        // non-null exactly when this returns true.
        for (int i = 0; i < allTables.size(); i++)
        {
            CafeTable cafeTable = allTables.elementAt(i);
            if(cafeTable.capacity - cafeTable.currentCustomerList.size() > 0){
                return true;
            }
        }

        return false;
    }



    public void addCustomer(CornerCustomer customer)
    {
        // The customer counts toward capacity from this point and is hidden; a chair is taken
        // separately through sitAtTable.
        this.currentCustomerList.addElement(customer);
        customer.hide = true;

    }


    /**
     * Finds a free chair and seats the customer on it.
     * @return Bone to which the customer should be anchored
     */
    public Bone sitAtTable(CornerCustomer cornerCustomer)
    {
        // Takes the first chair with no sitting customer, in the order readAttributes added the
        // chairs.
        CafeChair cafeChair = getFreeChair();
        cafeChair.addCustomer(cornerCustomer);
        return cafeChair.customerSitBone;
    }

    /**
     * Returns a free chair on the table
     * @return null if no chair is free on the table
     */
    private CafeChair getFreeChair()
    {
        for (int i = 0; i < this.cafeChairList.size(); i++) {
            CafeChair cafeChair = this.cafeChairList.elementAt(i);
            if(cafeChair.sittingCustomer == null){
                return cafeChair;
            }
        }
        return null;
    }

    public void removeCustomer(CornerCustomer cornerCustomer)
    {
        // Drops the customer from the count, then clears every chair whose occupant has the same
        // UID, matching by UID rather than by reference.
        this.currentCustomerList.removeElement(cornerCustomer);

        for (int i = 0; i < this.cafeChairList.size(); i++)
        {
            CafeChair cafeChair = this.cafeChairList.elementAt(i);
            if(cafeChair!= null){
                if(cafeChair.sittingCustomer!= null){
                    if(cafeChair.sittingCustomer.UID == cornerCustomer.UID){
                        cafeChair.clear();
                    }
                }
            }
        }
    }

    /**
     * Builds the stripped bone name, the table theme and the orientation joined by underscores: a
     * stripped name "quadTable", theme 2 and orientation "left" give "quadTable_2_left".
     */
    private String parseAnimName(Bone bone)
    {

        String boneName = bone.getData().getName();
        int tableTheme = LevelInfo.getCurrentLevel().getTableTheme();
        String animName = Utility.removeTrailingNumbers(boneName) + "_" + tableTheme + "_" + orientation;

        return animName;

    }




    /**
     * Chair IDs 1 and 2 are always created as front, and 3 and 4 as back. Which chairs and stand
     * bones exist depends on orientation: double handles only left and right, while triple and
     * single handle all four sides. For an orientation a branch does not list, both lists stay
     * empty while capacity is still set.
     */
    private void readAttributes(String animName)
    {
        cafeChairList = new ArrayList<>();
        playerStandBones = new ArrayList<>();

        // Parse the animName and parse the corresponding animation which will represent this cafe table in the restaurant
        this.parseAnimToSet(animName);

        // The name is lowercased before matching, and quad is tested before double and triple, so
        // a name containing several of these keywords takes the first match.
        if(animName.toLowerCase().contains("quad")){
            this.capacity = 4;

            cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"1","front"));
            cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"2","front"));
            cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"3","back"));
            cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"4","back"));


            // A quad table has all four sides as stand points, in the order right, left, bottom,
            // top.
            playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("right"));
            playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("left"));
            playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("bottom"));
            playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("top"));


        } else if(animName.toLowerCase().contains("double"))
        {
            this.capacity = 2;
            // Left uses chairs 1 and 3 with the left and right stand bones; right uses chairs 2
            // and 4 with the top and bottom stand bones.
            if(orientation.equals("left")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"1","front"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"3","back"));

                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("left"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("right"));

            }else if(orientation.equals("right")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"2","front"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"4","back"));


                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("top"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("bottom"));
            }
        } else if(animName.toLowerCase().contains("triple") || animName.toLowerCase().contains("tripple")){
            this.capacity = 3;

            // A triple table has a single stand bone, on the same side as its orientation, and
            // leaves out one chair per orientation.
            if (orientation.equals("top")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"2","front"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"3","back"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"4","back"));

                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("top"));
            }else if (orientation.equals("right")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"1","front"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"3","back"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"4","back"));

                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("right"));
            }else if (orientation.equals("left")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"1","front"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"2","front"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"3","back"));

                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("left"));
            }else if (orientation.equals("bottom")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"1","front"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"2","front"));
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"4","back"));

                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("bottom"));
            }
        }
        else
        {
            // A single-seat table has one chair and stand bones on the three sides other than its
            // orientation.
            this.capacity = 1;

            if(orientation.equals("top")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"1","front"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("bottom"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("right"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("left"));
            }else if(orientation.equals("right")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"2","front"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("left"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("top"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("bottom"));
            }else if(orientation.equals("left")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"4","back"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("right"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("top"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("bottom"));
            }else if(orientation.equals("bottom")){
                cafeChairList.addElement(new CafeChair(this,((SkeletonAnimation) animation).skeletonAnimation,"3","back"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("top"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("left"));
                playerStandBones.addElement(((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("right"));

            }
        }

    }

    @Override
    public void setDrawOrderAccToBottom() {
        super.setDrawOrderAccToBottom();
    }

    /**
     * Adjusts point in place. If its grid cell is walkable it is left unchanged; otherwise it
     * moves to the first non-discarded neighbour, or stays put when every neighbour is discarded.
     * playerPoint is not read.
     */
    public void getPlayerDestinationPoints(Point point,Point playerPoint){
        DecorationPolygonMoving decorationPolygonMoving = ViewGameplay.getPlayer().decoPolywithPath;
        int playerCell = decorationPolygonMoving.getCellForPoint(point.x,point.y);


        NodeV2 playerNode = decorationPolygonMoving.astarV2.gridCells[playerCell];

        if(!decorationPolygonMoving.discarded[playerNode.id]){
            return;
        }
        ArrayList<NodeV2> neighboursNode = decorationPolygonMoving.astarV2.generateNeightbours(playerNode);

        for (int i = 0; i < neighboursNode.size(); i++) {
            NodeV2 neighbourNode = neighboursNode.elementAt(i);
            if(!decorationPolygonMoving.discarded[neighbourNode.id]){
                point.set(neighbourNode.getX(), neighbourNode.getY());
                break;
            }
        }
    }

    /**
     * Collects one candidate per stand bone: the bone's own cell if it is walkable, otherwise its
     * first walkable neighbour, or nothing if all neighbours are discarded. It then runs A* from
     * the player's cell to each candidate and writes the candidate with the shortest path into
     * point. For example, path lengths of 120 and 80 select the second candidate.
     */
    private void getPlayerDestinationPoints2(Point point,Point playerPoint){
        DecorationPolygonMoving decorationPolygonMoving = ViewGameplay.getPlayer().decoPolywithPath;

        // The scratch lists are shared across calls, so they are emptied first.
        tempListX.removeAllElements();
        tempListY.removeAllElements();

        for (int i = 0; i < playerStandBones.size(); i++) {
            Bone bone = playerStandBones.elementAt(i);
            int playerCell = decorationPolygonMoving.getCellForPoint(bone.getWorldX(),bone.getWorldY());


            NodeV2 playerNode = decorationPolygonMoving.astarV2.gridCells[playerCell];

            if(!decorationPolygonMoving.discarded[playerNode.id]){
                tempListX.addElement((float) playerNode.getX());
                tempListY.addElement((float) playerNode.getY());
            }else {
                ArrayList<NodeV2> neighboursNode = decorationPolygonMoving.astarV2.generateNeightbours(playerNode);

                for (int i1 = 0; i1 < neighboursNode.size(); i1++) {
                    NodeV2 nodeV2_new = neighboursNode.elementAt(i1);
                    if(!decorationPolygonMoving.discarded[nodeV2_new.id]){
                        tempListX.addElement((float) nodeV2_new.getX());
                        tempListY.addElement((float) nodeV2_new.getY());
                        break;
                    }
                }
            }
        }

        // The start is as large as any real path length, so the first candidate always wins; the
        // strict comparison keeps the earlier candidate on ties.
        float minimumDistance = Integer.MAX_VALUE;
        int minDistIndex = -1;
        for (int i = 0; i < tempListY.size(); i++) {
            Float pointPathY = tempListY.elementAt(i);
            Float pointPathX = tempListX.elementAt(i);

            int startCell = decorationPolygonMoving.getCellForPoint(playerPoint.x,playerPoint.y);
            int destCell = decorationPolygonMoving.getCellForPoint(pointPathX,pointPathY);

            // The previous path object is passed into getPath and the returned path is stored back
            // into the inherited currentPathV2.
            currentPathV2 = decorationPolygonMoving.astarV2.getPath(currentPathV2,decorationPolygonMoving.astarV2.gridCells[startCell],
                    decorationPolygonMoving.astarV2.gridCells[destCell]);
            float dist = decorationPolygonMoving.astarV2.getDistance(currentPathV2);
            if(dist < minimumDistance){
                minimumDistance = dist;
                minDistIndex = i;
            }
        }

        Float x = tempListX.elementAt(minDistIndex);
        Float y = tempListY.elementAt(minDistIndex);
        point.x = x;
        point.y = y;
    }

    @Override
    public void onClick(float x, float y)
    {
        tempPoint.setZero();
        // The default of 50 units below the table is replaced by the nearest stand point chosen
        // just below.
        tempPoint.set(position.x, position.y-50);
        getPlayerDestinationPoints2(tempPoint,ViewGameplay.getPlayer().position);
        Player player = ViewGameplay.getPlayer();

        // The checks run in order: a customer waiting to give an order, then a matching food order
        // in either hand (the non-short-circuit | evaluates both hands), then auto-seating on or a
        // full table, and otherwise an attempt to seat a queued customer. Every branch except a
        // successful seatCustomer walks the player to tempPoint, with this table as the target.
        if (hasWaitingToGiveOrderCustomer()) {  // If a specific order taking customer is present, send player to that particular chair point
            player.setDestinationPosition(tempPoint.x, tempPoint.y, this, true, position.x, position.y - 50);
        }else if (player.rightHand.getMatchingFoodOrder(foodOrderPanel)!=null  // If player holding an order for this particular table, send him to table for delivery
            | player.leftHand.getMatchingFoodOrder(foodOrderPanel)!=null
        )
        {
            player.setDestinationPosition(tempPoint.x, tempPoint.y, this, true, position.x, position.y - 50);
        }
        else if(Game.customerAutoSit || currentCustomerList.size()>=capacity)
        {   // If auto seating is on or the table is full, send player to the table
            player.setDestinationPosition(tempPoint.x, tempPoint.y, this, true, position.x, position.y - 50);
        }else {
            if(!seatCustomer()){// No customer could be seated, send player to the table
                player.setDestinationPosition(tempPoint.x, tempPoint.y, this, true, position.x, position.y - 50);
            }
        }

        // Runs after any of the branches above, ending the seating tutorial once a table is
        // clicked.
        if(TutorialHand2.getInstance().tag.equals("sitTutorial")){
            TutorialHand2.getInstance().stopTutorial();
            TutorialHand2.getInstance().setDefaultTimes();
        }
    }

    private boolean hasWaitingToGiveOrderCustomer() {
        for (int i = 0; i < currentCustomerList.size(); i++) {
            CornerCustomer cornerCustomer = currentCustomerList.elementAt(i);
            if(cornerCustomer.isWaitingToGiveOrder()) return true;
        }
        return false;
    }

    @Override
    public void onExternalEvent(int id, Entity e)
    {
        super.onExternalEvent(id, e);
        // Every customer that is waiting to give an order gives it, and then the panel is told the
        // player has reached the table.
        if (id == 622)
        {
            for (int i = 0; i < currentCustomerList.size(); i++) {
                CornerCustomer cornerCustomer = currentCustomerList.elementAt(i);
                if (cornerCustomer.isWaitingToGiveOrder())
                {
                    cornerCustomer.giveOrder(true);
                }
            }
            foodOrderPanel.onPlayerReached();
        }
    }

    public static void checkForMagicianTableRemoval(CornerCustomer cornerCustomer)
    {
        // Compares by UID, and the null check skips the comparison when no magician has been
        // spawned.
        if (CornerCustomer.spawnedMagician != null && cornerCustomer.UID == CornerCustomer.spawnedMagician.UID) ViewGameplay.activeMagicianTable  = null;
    }


    /**
     * Pattern 4 claims the magician slot if it is free, spawns one laser from the bone to every
     * other table, and returns without touching the candidate orders. Only the first laser creates
     * the source VFX, so three tables give two lasers and one source effect. Any other pattern is
     * passed to setSpecialAnim on each candidate order.
     */
    public void setSpecialOrderAnims(int specialOrderPattern, Bone bone, ArrayList<CafeFoodOrder> candidateForSpecialOrderList) {

        boolean createSrc = true;
        if (specialOrderPattern == 4)
        {
            // Magician
            if (ViewGameplay.activeMagicianTable == null) ViewGameplay.activeMagicianTable = this;

            for (int i = 0; i <  allTables.size(); i++) {
                CafeTable cafeTable = allTables.elementAt(i);
                if(cafeTable != this ){
                    Laser laser = new Laser(Laser.TYPE_MAGICIAN,  bone,cafeTable, -1);
                    EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), laser, laser.name,null);
                    if(createSrc){
                        laser.createSourceVFX();
                        createSrc = false;
                    }
                }
            }
            return;
        }


        for (int i = 0; i < candidateForSpecialOrderList.size(); i++) {
            CafeFoodOrder cafeFoodOrder = candidateForSpecialOrderList.elementAt(i);
            cafeFoodOrder.setSpecialAnim(specialOrderPattern);

        }
    }



    public boolean seatCustomer()
    {
        // The queue is asked for a customer that fits this table's capacity; false means nobody
        // could be seated and the caller falls back to walking the player over.
        CornerCustomer cornerCustomer = CafeCornerCustomerQueue.getCustomerToSeat(capacity);
        if (cornerCustomer!=null)
        {
            cornerCustomer.makeCustomerSitAtTable(this);
            return true;
        }

        return false;
    }

    private void statics()
    {

        // The list is created lazily by the first table built, so allTables stays null until then.
        if(allTables == null){
            allTables = new ArrayList<>();
        }
        allTables.addElement(this);
    }

    public static CafeTable createTable(Bone formationBone, SpineSkeleton spineSkeleton, ArrayList<Bone> activeBones)
    {
        CafeTable cafeTable = new CafeTable(formationBone,spineSkeleton,activeBones);
        // Only the table is added here; its chairs join the entity list later, in
        // onCreatedAllObjects.
        PolygonMap.getInstance().entities.addElement(cafeTable);
        return cafeTable;
    }


    @Override
    public  void update() {
        // The draw order is copied from the player every frame, not derived from the table's own
        // position.
        this.baseDrawOrder = ViewGameplay.getPlayer().baseDrawOrder;

        // The panel is positioned on the order-bubble bone before its own update runs.
        foodOrderPanel.position.set(orderBubbleBone.getWorldX(),orderBubbleBone.getWorldY());
        foodOrderPanel.update();

        // The position is re-read every frame from the formation bone, so the table follows any
        // movement of the formation skeleton.
        position.set(formationBone.getWorldX(),formationBone.getWorldY());
        updateAnimAndScale();


    }

    private void updateAnimAndScale(){
        // computePerspectiveScale always returns 1. The root bone scale comes from getScaleX.
        PERSEPECTIVE_SCALE = computePerspectiveScale();
        ((SkeletonAnimation) animation).skeletonAnimation.skeleton.getRootBone().setScale(getScaleX());
        // Collision is updated after the animation frame, so it reads the skeleton as posed this
        // frame.
        animation.updateFrame();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition)
    {
        // Drawing order is the skeleton, then the order panel, then food names when the table is
        // selected in the desktop editor of a non-publish build, then history points, then
        // collision, then the feet bone when debugging.
        SpineSkeleton.paint(polygonSpriteBatch,((SkeletonAnimation) animation).skeletonAnimation.skeleton, cameraPosition);
        foodOrderPanel.paint(polygonSpriteBatch, cameraPosition);


        if(PlatformService.isDestop() && !Game.isPublishBuild){
            if(DebugEntityEditor.getInstance().isSelected(this)){
                foodOrderPanel.paintFoodnames(polygonSpriteBatch, cameraPosition);
            }
        }


        //paint history points
        Iterator<String> iterator = pointHistory.getIterator();

        while (iterator.moveNext()){
            String key = iterator.currentElement();

            ArrayList<Point> pointArrayList = pointHistory.get(key);

            for (int i = 0; i < pointArrayList.size(); i++) {
                Point point = pointArrayList.elementAt(i);

                Bitmap.drawPoint(polygonSpriteBatch,point.x,point.y,cameraPosition,ColorRGBA.Green);

            }
        }

        collision.paint(polygonSpriteBatch,cameraPosition);

        if (Debug.enabled)
        {
            // feetBone is the bone named drawOrderBone, found in searchForFootBone.
            Bitmap.drawPoint(polygonSpriteBatch, feetBone.getWorldX(), feetBone.getWorldY(), cameraPosition);
        }





    }


    /**
     * True when the point falls inside the bounding box named "boundingbox" of any registered
     * table; other bounding boxes on the table skeleton are ignored.
     */
    public static boolean isCollisionForGrid(float x, float y){
        for (int i = 0; i < allTables.size(); i++) {
            CafeTable cafeTable = allTables.elementAt(i);
            if(cafeTable._isCollisionForGrid(x,y)){
                return true;
            }

        }

        return false;
    }

    private boolean _isCollisionForGrid(float x, float y){
        // A null result means no box contains the point, and it is treated as no collision.
        ArrayList<String> collidedBox = collision.collisionSpine.getCollidedBoundingBoxMulti(x, y);
        if (collidedBox != null)
        {
            for (int i = 0; i < collidedBox.size(); i++) {
                String name = collidedBox.elementAt(i);
                if(name.equals("boundingbox")){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCollision(GameObject go)
    {
       return false;
    }

    @Override
    public boolean isCollisionWithPoint(float x, float y)
    {
        // Clicks on the order panel also count as hits on the table.
        return collision.isCollisionWithPoint(x, y) || foodOrderPanel.isCollisionWithPoint(x,y);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName)
    {
    }

    @Override
    public void animationStateComplete(int trackIndex)
    {
    }

    @Override
    public void delayedUpdate()
    {
    }

    public void removeOrderFromPanel(CornerCustomer cornerCustomer) {
        // Removes that customer's items from the order panel.
        foodOrderPanel.removeFood(cornerCustomer);
    }

    public void addOrderToPanel(ArrayList<CafeFoodOrder> newFoodOrders) {
        // Adds the new orders to the panel, which this table positions and draws each frame.
        foodOrderPanel.addFood(newFoodOrders);
    }

    private float computePerspectiveScale()
    {
        return 1;
    }

}
