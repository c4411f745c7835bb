/*
 * Moves an entity along a polyline read from map data, with one speed multiplier per edge. The
 * data constructor parses, orders and offsets the vertices and edge speeds; setPathEntityRelation
 * then gives each listed entity its own copy through the copy constructor, and
 * setInitialAttributes picks the starting edge and the first velocity. Each frame, update tests
 * whether the entity is close enough to the destination vertex, moves sourceIndex and
 * destinationIndex on according to the step type (looped, ping-pong or once), and returns the new
 * velocity. That velocity is either scaled at once or eased toward a target multiplier.
 * sourceIndex, destinationIndex, direction and speedMultiplier are shared by update,
 * changeDirection and the reset methods.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class PathWay{
    public float left;
    public float right;
    public float bottom;
    public float top;
    /**
     * One row per vertex holding x, y and z in world coordinates, already offset by the map
     * position and in traversal order; copies made by the copy constructor share this array.
     */
    public float path[][];
    public int sourceIndex;             //This is the current node pathway
    public int destinationIndex;         //This is the next node pathway
    public int initialSourceIndex;
    public int initialDestinationIndex;
    public static final int FOLLOW_PATH_LOOPED    = 0;
    public static final int FOLLOW_PATH_PING_PONG = 1;
    public static final int FOLLOW_ONCE           = 2;
    /**
     * Either 1 or -1; it is added to destinationIndex to step to the next vertex.
     */
    public int         direction             = 1;
    public DictionaryKeyValue<String, String> attributes;
    public boolean         isLooped;                   //If the path is connected in loop
    public boolean         rotateWhileFollowing;
    /**
     * Set whenever an end of the path is reached. In lerp mode it makes the next edge keep the
     * targetSpeedMul chosen at that end, and is then cleared.
     */
    boolean hasPathReached=false;
    public Point currentVelocity;
    public Point initialVelocity;
    /**
     * Entry i is the multiplier of the edge from vertex i to vertex i+1, so lookups use
     * Math.min(sourceIndex, destinationIndex) whichever way the entity travels.
     */
    public float[] speedMultipliers;
    int lenghtOfLastEdge = 0;
    public Entity entity;
    /**
     * The multiplier in use now. In lerp mode it is eased toward targetSpeedMul each frame rather
     * than set directly.
     */
    public float speedMultiplier;
    public String name;
    //LERP
    public float targetSpeed,acceleration;
    private boolean islerp;
    private float lerpStep;
    public float targetSpeedMul;
    /**
     * Heading of the current edge in lerp mode; setSpeedMultiplierAndVel scales it by the eased
     * multiplier every frame.
     */
    Point calculatedVel;
    private int typeOfStep;

    /**
     * Gives each entity its own indices, direction and multiplier array, while path and the
     * velocity Points are shared by reference until setInitialAttributes replaces the Points. The
     * copy's attributes stays null.
     */
    public PathWay(PathWay pathway){
        this.left				= pathway.left;
        this.right				= pathway.right;
        this.bottom 			= pathway.bottom;
        this.top				= pathway.top;
        this.path				= pathway.path;
        this.speedMultipliers	= new float[pathway.speedMultipliers.length];
        System.arraycopy(pathway.speedMultipliers, 0, this.speedMultipliers, 0, this.speedMultipliers.length);
        this.sourceIndex		= pathway.sourceIndex;
        this.destinationIndex	= pathway.destinationIndex;
        this.initialSourceIndex	= pathway.initialSourceIndex;
        this.initialDestinationIndex = pathway.initialDestinationIndex;
        this.direction			= pathway.direction;
        this.isLooped			= pathway.isLooped;
        this.rotateWhileFollowing = pathway.rotateWhileFollowing;
        this.currentVelocity 	= pathway.currentVelocity;
        this.initialVelocity	= pathway.initialVelocity;
        this.entity				= pathway.entity;
        this.speedMultiplier	= pathway.speedMultiplier;
        this.targetSpeed		= pathway.targetSpeed;
        this.acceleration		= pathway.acceleration;
        this.islerp      = pathway.islerp;
        this.lerpStep    = pathway.lerpStep;
        this.name        = pathway.name;
    }

    /**
     * Reads the position, vertices, edges, attributes, bounds and name keys. Bounds are offsets
     * from position: with position (100,50) and bounds (-10,-5,20,30), left is 90, top 45, right
     * 120 and bottom 80.
     */
    public PathWay(DictionaryKeyValue<String, String> data){

        float[]	pos	 	= Utility.parseVector(data.get("position"));
        float[][] vertices		= Utility.parseVectors(Utility.splitCustom(data.get("vertices"), "),("));
        float[][] edges			= Utility.parseVectors(Utility.splitCustom(data.get("edges"), "),("));
        DictionaryKeyValue<String, String> attributes	= Utility.parseDictionary(Utility.splitCustom(data.get("attributes"), ";"), "=");
        DictionaryKeyValue<Object, Object> vertsIndices = Utility.arrangeInOrder2(vertices, edges);
        float[][] verts			 		= (float[][])vertsIndices.get("verts");
        int[] indices					= (int[])vertsIndices.get("indices");
        float[] bound					= Utility.parseVector(data.get("bounds"));
        this.left						= pos[0]+bound[0];
        this.top						= pos[1]+bound[1];
        this.right						= pos[0]+bound[2];
        this.bottom						= pos[1]+bound[3];
        this.attributes					= attributes;
        this.speedMultipliers			= getSpeedMultipliers(data, indices);
        this.name                       = data.get("name");
        // Only the presence of isLerp matters; its value is not read.
        if(attributes.containsKey("isLerp")){
            islerp = true;
        }
        this.lerpStep= Float.parseFloat(attributes.get("lerpStep","0.05"));
        // Offsets the ordered vertices in place, z included, so path holds world coordinates.
        for( int i = 0; i < verts.length; i++ ){
            verts[ i ][ 0 ]	+= pos[ 0 ];
            verts[ i ][ 1 ]	+= pos[ 1 ];
            verts[ i ][ 2 ]	+= pos[ 2 ];
        }


        path = verts;
    }

    /**
     * The speed attribute lists one value per edge in file order; it is reordered here so entry i
     * belongs to the edge leaving ordered vertex i. Without that attribute every edge gets 1. The
     * result has one entry per edge.
     */
    private static float[] getSpeedMultipliers(DictionaryKeyValue<String, String> data, int[] indices) {
        int[] newIndices = orderEdgeIndices(indices, Utility.parseVectors(Utility.splitCustom(data.get("edges"), "),(")));
        float[] speed = getEdgeSpeed(data);
        int len = newIndices.length;
        float[] speedMultipliers = new float[len];
        if(speed != null){
            for(int i = 0; i < len; i++){
                speedMultipliers[i] = speed[newIndices[i]];
            }
        }else{
            for(int i = 0; i < len; i++){
                speedMultipliers[i] = 1;
            }
        }
        return speedMultipliers;
    }

    private static float[] getEdgeSpeed(DictionaryKeyValue<String, String> data) {
        float[] speed = null;
        String speedData = Utility.parseDictionary(Utility.splitCustom(data.get("attributes"), ";"), "=").get("speed");
        if(speedData == null) return null;
        speed = Utility.parseFloatArray(Utility.splitCustom(speedData, ","));
        return speed;
    }

    /**
     * For each consecutive pair of ordered vertices, wrapping from the last back to the first,
     * finds the edge joining them in either orientation. For order [0,1,2] with edges (0,1),(1,2):
     * pair (0,1) gives slot 0 edge 0, pair (1,2) gives slot 1 edge 1, and the wrap pair (2,0)
     * matches nothing. The result is [0,1]; slots never matched stay 0.
     */
    private static int[] orderEdgeIndices(int[] vertexIndices, float[][] edges){
        int len = edges.length;
        int[] newIndices = new int[len];
        for(int i = 0; i < vertexIndices.length; i++){
            for(int j = 0; j < edges.length; j++){
                if((edges[j][0] == vertexIndices[i] && edges[j][1] == vertexIndices[(i + 1) % vertexIndices.length]) ||
                        (edges[j][1] == vertexIndices[i] && edges[j][0] == vertexIndices[(i + 1) % vertexIndices.length])){
                    newIndices[i % len] = j;
                }
            }
        }
        return newIndices;
    }

    /**
     * belongsTo is a comma list of entity names looked up in the map's name table. Unknown names
     * and entities that have a parentWave are skipped, and each remaining entity gets its own
     * copy.
     */
    public static void setPathEntityRelation(DictionaryKeyValue<String, PathWay> pathList){
        Iterator<String> keys = pathList.getIterator();
        while(keys.moveNext()){
            String key = keys.currentElement();
            PathWay pathWay = pathList.get(key);
            String[] entityNames = Utility.split(pathWay.attributes.get("belongsTo"), ",");
            for(int i = 0; i < entityNames.length; i++){
                Entity entity = PolygonMap.entityNameTable.get(entityNames[i]);
                if(entity != null && entity.parentWave == null){
                    assignPathToEntity(pathWay, entity);
                }
            }
        }
    }

    /**
     * Same as the overload above, but an entity is assigned only if its ID matches an entity in
     * the given list, once for each match.
     */
    public static void setPathEntityRelation(DictionaryKeyValue<String, PathWay> pathList, ArrayList<Entity> entities){
        Iterator<String> keys = pathList.getIterator();
        while(keys.moveNext()){
            String key = keys.currentElement();
            PathWay pathWay = pathList.get(key);
            String[] entityNames = Utility.split(pathWay.attributes.get("belongsTo"), ",");
            for(int i = 0; i < entityNames.length; i++){
                Entity entity = PolygonMap.entityNameTable.get(entityNames[i]);
                if(entity != null && entity.parentWave == null){
                    Iterator<Entity> it = entities.getIterator();
                    while(it.moveNext()){
                        Entity e1 = it.currentElement();
                        if(entity.ID == e1.ID)
                            assignPathToEntity(pathWay, entity);
                    }
                }
            }
        }
    }

    /**
     * entity.pathWay is set before setInitialAttributes, which writes entity.velocity. path.entity
     * is set afterwards, so onPathCreate runs last and sees the finished path.
     */
    private static void assignPathToEntity(PathWay pathWay, Entity entity) {
        PathWay path	 = new PathWay(pathWay);
        entity.pathWay = path;
        path.setInitialAttributes(entity);
        path.entity   = entity;
        entity.onPathCreate(path);
    }

    /**
     * Replaces the entity's path with a fresh copy of pathWay2 and starts it at startIndex; a
     * negative startIndex picks the nearest vertex instead.
     */
    public static void switchPath(Entity entity, PathWay pathWay, PathWay pathWay2, int startIndex){
        entity.pathWay = new PathWay(pathWay2);
        entity.pathWay.entity   = entity;
        entity.pathWay.setInitialAttributes(entity, startIndex);

    }

    /**
     * Does nothing when no map instance exists. A name missing from pathWayList passes null on,
     * and the copy constructor then dereferences it.
     */
    public static void switchPath(Entity entity, String pathName, int startIndex){
        if(PolygonMap.getInstance() != null){
            switchPath(entity, entity.pathWay, PolygonMap.getInstance().pathWayList.get(pathName), startIndex);
        }
    }
    public static void _deallocateStatic(){

    }
    boolean blockDeallocation = false;
    /**
     * The flag makes a nested call that comes back here while releasing return at once, so mutual
     * references cannot recurse forever. It is cleared at the end so a later call runs again. Note
     * that releasing the path also releases its entity.
     */
    public void _deallocateClass(){
        if(blockDeallocation) 
            return;
        blockDeallocation = true;

        attributes = null;

        if(currentVelocity!=null)
        {
            currentVelocity._deallocateClass();
            currentVelocity=null;
        }
        if(initialVelocity!=null)
        {
            initialVelocity._deallocateClass();
            initialVelocity=null;
        }
        if(entity!=null)
        {
            entity._deallocateClass();
            entity=null;
        }
        if(calculatedVel!=null)
        {
            calculatedVel._deallocateClass();
            calculatedVel=null;
        }
        blockDeallocation = false;
    }

    public void setInitialAttributes(Entity entity){
        setInitialAttributes(entity, -1);
    }

    public void resetInitialAttributes(Entity entity, int startIndex){
       setInitialAttributes(entity,startIndex);
    }
    /**
     * Direction takes the sign of the entity's direction attribute, with 0 counting as forward,
     * and isLooped is only ever switched on here. The start vertex is startIndex, or the vertex
     * nearest the entity when startIndex is negative.
     */
    public void setInitialAttributes(Entity entity, int startIndex){
        if(entity.entityMapInfo.attributes != null){
            if(entity.entityMapInfo.attributes.containsKey("direction")){
                direction = Float.parseFloat(entity.entityMapInfo.attributes.get("direction")) >= 0 ? 1 : -1;
            }
            if(entity.entityMapInfo.attributes.containsKey("isLooped")){
                isLooped = true;
            }
        }
        if(startIndex < 0){
            sourceIndex = Utility.getNearestPoint(path, entity.position);
        }else{
            sourceIndex = startIndex;
        }

        // Steps one vertex out and fixes an overshoot. With 4 vertices, source 3 and direction 1,
        // destination 4 is out of range: a looped path wraps to 0, while an open path flips to
        // direction -1 and destination 2. With source 0 and direction -1, a looped path uses 3,
        // and an open path flips to destination 1.
        destinationIndex = sourceIndex + direction;
        if(destinationIndex < 0){
            if(isLooped){
                destinationIndex = path.length - 1;
            } else{
                direction = -direction;
                destinationIndex = sourceIndex + direction;

            }
        }
        if(destinationIndex >= path.length){
            if(isLooped){
                destinationIndex = (sourceIndex + direction) % path.length;
            } else{
                direction = -direction;
                destinationIndex = sourceIndex + direction;
            }
        }
        initialSourceIndex= sourceIndex;
        initialDestinationIndex= destinationIndex;

        // The first heading runs from the entity's actual position, not from the source vertex,
        // toward the destination vertex.
        entity.velocity = Utility.getDirectionVector(entity.position, new Point(path[destinationIndex][0], path[destinationIndex][1]));

        // In lerp mode only the target is set; the velocity stays unscaled and speedMultiplier
        // eases toward the target during update.
        if(islerp){
            targetSpeedMul = speedMultipliers[Math.min(sourceIndex, destinationIndex)];
        }
        else if(sourceIndex > 0 && destinationIndex > 0){
            entity.velocity.x = speedMultipliers[Math.min(sourceIndex, destinationIndex)] * entity.velocity.x;
            entity.velocity.y = speedMultipliers[Math.min(sourceIndex, destinationIndex)] * entity.velocity.y;
        }else{
            entity.velocity.x = speedMultipliers[0] * entity.velocity.x;
            entity.velocity.y = speedMultipliers[0] * entity.velocity.y;
        }
        // Three separate Points, so later changes to calculatedVel or currentVelocity leave
        // initialVelocity as it was first computed.
        calculatedVel= new Point();
        calculatedVel.y= entity.velocity.y;
        calculatedVel.x= entity.velocity.x;
        currentVelocity = new Point();
        currentVelocity.x = entity.velocity.x;
        currentVelocity.y = entity.velocity.y;
        initialVelocity = new Point();
        initialVelocity.x = currentVelocity.x;
        initialVelocity.y = currentVelocity.y;
    }

    public Point update(Point entityPosition, Point  velocity, float footPrintRadius, int typeOfStep ){
       if(!islerp)
        return updateWithoutLerp(entityPosition,velocity,footPrintRadius,typeOfStep);
        return updateForLerp(entityPosition,velocity,footPrintRadius,typeOfStep);
    }

    /**
     * The arrival test compares squared distances, so no square root is needed. The capture radius
     * grows with the edge multiplier: radius 4 with multiplier 2 triggers within 8 units, which is
     * 64 squared. Until arrival, the caller's velocity is returned untouched. After a turn a new
     * Point is returned, so callers must use the return value.
     */
    Point updateWithoutLerp(Point entityPosition, Point velocity, float footPrintRadius, int typeOfStep){
        // Calculates whether the entity has reached the next node point of the path
        speedMultiplier = speedMultipliers[Math.min(sourceIndex, destinationIndex)];
        if((entityPosition.x-path[destinationIndex][0])*(entityPosition.x-path[destinationIndex][0]) +
                (entityPosition.y-path[destinationIndex][1])*(entityPosition.y-path[destinationIndex][1]) <=
                footPrintRadius * footPrintRadius * speedMultiplier * speedMultiplier){
            entity.onEdgeComplete(path[destinationIndex][0], path[destinationIndex][1]);
            if ( !updateSourceAndDestinationIndex(typeOfStep) ){
                velocity.x = 0;
                velocity.y = 0;
            } else{
                speedMultiplier = speedMultipliers[Math.min(sourceIndex, destinationIndex)];
                velocity = Utility.getDirectionVector(entityPosition.x, entityPosition.y, path[destinationIndex][0], path[destinationIndex][1]);
                velocity.x = speedMultiplier * velocity.x;
                velocity.y = speedMultiplier * velocity.y;
                // Moves the entity back by one step of the new velocity times movementSpeed.
                if(entity.shouldSnapOnEdgeVertex){
                    entity.position.x -= velocity.x * entity.movementSpeed;
                    entity.position.y -= velocity.y * entity.movementSpeed;
                }
            }
        }
        return velocity;

    }







    /**
     * Uses the eased speedMultiplier from the previous frame for the arrival radius, and writes
     * the result into the caller's velocity object on every frame, whether or not a vertex was
     * reached.
     */
    Point updateForLerp(Point entityPosition, Point velocity, float footPrintRadius, int typeOfStep){
        // Calculates whether the entity has reached the next node point of the path

        if((entityPosition.x-path[destinationIndex][0])*(entityPosition.x-path[destinationIndex][0])+(entityPosition.y-path[destinationIndex][1])*(entityPosition.y-path[destinationIndex][1]) <= footPrintRadius*footPrintRadius * speedMultiplier*speedMultiplier){
            entity.onEdgeComplete(path[destinationIndex][0], path[destinationIndex][1]);

            if ( !updateSourceAndDestinationIndex(typeOfStep) ){
                calculatedVel.x = 0;
                calculatedVel.y = 0;
            }

            else{
                // After an end, updateSourceAndDestinationIndex has already chosen targetSpeedMul,
                // so it is kept for this one turn and the flag is cleared.
                if(!hasPathReached)
                targetSpeedMul=speedMultipliers[Math.min(sourceIndex, destinationIndex)];
                else{
                    hasPathReached=false;
                }
                calculatedVel = Utility.getDirectionVector(entityPosition.x, entityPosition.y, path[destinationIndex][0], path[destinationIndex][1]);
            }
            setSpeedMultiplierAndVel( velocity, typeOfStep);
            return velocity;

        }
        setSpeedMultiplierAndVel( velocity, typeOfStep);
        return velocity;
    }

    /**
     * Moves speedMultiplier a lerpStep fraction toward targetSpeedMul, then scales the stored
     * heading into velocity.
     */
    private void setSpeedMultiplierAndVel(Point velocity, int typeOfStep) {
        speedMultiplier = Utility.lerp(speedMultiplier,targetSpeedMul, lerpStep);
        velocity.x = speedMultiplier * calculatedVel.x ;
        velocity.y = speedMultiplier * calculatedVel.y ;
    }

    /**
     * Returns false only when FOLLOW_ONCE runs off an end. Any other typeOfStep value leaves the
     * indices unchanged and returns true.
     */
    private boolean updateSourceAndDestinationIndex(int typeOfStep){
        switch ( typeOfStep ){

            // FOLLOW_PATH_LOOPED:	This loops the entity around the set path
            case FOLLOW_PATH_LOOPED:
                // Java's % keeps the sign of the left operand, so negatives are handled by hand.
                // With 4 vertices and direction 1, destination 3 becomes 0, and source (0-1)%4 =
                // -1 becomes 3, which reports the end. With direction -1, destination 0 becomes -1
                // and then 3.
                destinationIndex+=direction;
                destinationIndex%=path.length;
                if(destinationIndex<0){
                    destinationIndex=path.length-1;
                    entity.onPathEndReached();
                    hasPathReached=true;
                    targetSpeedMul=speedMultipliers[path.length-2];

                }
                sourceIndex=(destinationIndex-direction)%path.length;
                if(sourceIndex<0){
                    sourceIndex=path.length-1;
                    entity.onPathEndReached();
                    hasPathReached=true;
                    targetSpeedMul=speedMultipliers[path.length-2];
                }
                break;

            // FOLLOW_PATH_PING_PONG:	This reverses the entity direction at the path ends
            case FOLLOW_PATH_PING_PONG:

                // With 4 vertices, direction 1, source 2 and destination 3, destination 4
                // overshoots: direction becomes -1 and destination becomes 2. The final line then
                // sets source to (2+1)%4 = 3, so the entity heads back from 3 to 2, and the target
                // multiplier is that of edge 2.
                destinationIndex+=direction;
                if(destinationIndex>=path.length || destinationIndex<0){
                    int overshotIndex = destinationIndex;
                    direction = -direction;
                    destinationIndex = sourceIndex;
                    sourceIndex=overshotIndex;
                    entity.onPathEndReached();
                    hasPathReached=true;
                    targetSpeedMul=speedMultipliers[Math.min(destinationIndex, destinationIndex-direction)];

                }
                sourceIndex=(destinationIndex-direction)% path.length;
                break;

            // FOLLOW_ONCE	:	This follows the path once and stops at the end
            case FOLLOW_ONCE:
                // Stops at either end, and callers zero the velocity on false. Forward, both
                // indices become length-2, which is 2 for 4 vertices; backward, both become 0.
                sourceIndex = destinationIndex;
                destinationIndex += direction;
                if(destinationIndex < 0){
                    destinationIndex = sourceIndex = 0;
                    entity.onPathEndReached();
                    hasPathReached = true;
                    targetSpeedMul=speedMultipliers[path.length-2];
                    return false;
                } else if(destinationIndex >= path.length){
                    destinationIndex = sourceIndex = path.length - 2;
                    entity.onPathEndReached();
                    hasPathReached = true;
                    targetSpeedMul=speedMultipliers[path.length-2];
                    return false;
                }

                break;
        }

        return true;
    }

    /**
     * Draws only when the debug flag is on, with coordinates made relative to the camera; a looped
     * path also gets the closing segment from the last vertex to the first. The two colour values
     * are multiplier*10+100, so 1 gives 110 and 2 gives 120.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch,Point cameraPos){

        if(!Debug.showCollisionsAndPath)
            return;
        if(isLooped){
            for(int i=0;i<path.length;i++){
                Bitmap.drawLine(polygonSpriteBatch, path[i][0]-cameraPos.x, path[i][1]-cameraPos.y, path[(i+1)%path.length][0]-cameraPos.x, path[(i+1)%path.length][1]-cameraPos.y, 3, (int)(speedMultipliers[Math.min(i, ((i+1)%path.length))]*10+100), (int)(speedMultipliers[Math.min(i, ((i+1)%path.length))]*10+100), 0, 255);
            }
        }else{
            for(int i=0;i<path.length-1;i++){
                Bitmap.drawLine(polygonSpriteBatch, path[i][0]-cameraPos.x, path[i][1]-cameraPos.y, path[(i+1)%path.length][0]-cameraPos.x, path[(i+1)%path.length][1]-cameraPos.y, 3, (int)(speedMultipliers[Math.min(i, ((i+1)%path.length))]*10+100), (int)(speedMultipliers[Math.min(i, ((i+1)%path.length))]*10+100), 0, 255);
            }
        }

    }

    /**
     * Swaps source and destination and flips direction. When both indices are equal, as after
     * FOLLOW_ONCE stops, only source moves to the last vertex. The returned velocity follows the
     * edge from vertex to vertex, not from the entity's position, and is not stored in the entity
     * here.
     */
    public Point changeDirection(){
        int temp = destinationIndex;                //this is the index we are approaching
        direction = -direction;
        if(destinationIndex == sourceIndex)
            sourceIndex = path.length-1;
        else{
            destinationIndex = sourceIndex;
            sourceIndex = temp;
        }
        Point pos;
        pos = Utility.getDirectionVector( new Point(path[ sourceIndex ][ 0 ],path[ sourceIndex ][ 1 ]), new Point(path[destinationIndex][0],path[destinationIndex][1]));
        pos.x = speedMultipliers[Math.min(sourceIndex, destinationIndex)] * pos.x ;
        pos.y = speedMultipliers[Math.min(sourceIndex, destinationIndex)] * pos.y ;

        return pos;

    }

    /**
     * Sets direction to the given value instead of flipping it, but still swaps the indices, then
     * recomputes entity.velocity from the entity's position.
     */
    public void changeDirection(int direction){
        int temp = destinationIndex;                //this is the index we are approaching
        this.direction = direction;
        if(destinationIndex == sourceIndex)
            sourceIndex = path.length-1;
        else{
            destinationIndex = sourceIndex;
            sourceIndex = temp;
        }
        setInitialVelocity();
    }

    /**
     * Reverses only when the current edge runs against the request; up reverses travel toward
     * larger y. Unknown words, or an edge already going the requested way, change nothing.
     */
    public void changeDirection(String direction){
        if( direction.equalsIgnoreCase( "left" ) && path[ destinationIndex ][ 0 ] > path[sourceIndex][0]  ){
            entity.velocity = changeDirection();
        } else if( direction.equalsIgnoreCase( "right" ) && path[ destinationIndex ][ 0 ] < path[sourceIndex][0]  ){
            entity.velocity = changeDirection();
        } else if( direction.equalsIgnoreCase( "up" ) && path[ destinationIndex ][ 1 ] > path[sourceIndex][1]  ){
            entity.velocity = changeDirection();
        } else if( direction.equalsIgnoreCase( "down" ) && path[ destinationIndex ][ 1 ] < path[sourceIndex][1]  ){
            entity.velocity = changeDirection();
        }
    }

    /**
     * Moves the entity onto its starting vertex and restores the starting indices; direction is
     * left as it is.
     */
    public void resetPath(){
        entity.position.x = path[initialSourceIndex][0];
        entity.position.y = path[initialSourceIndex][1];
        sourceIndex = initialSourceIndex;
        destinationIndex = initialDestinationIndex;
        setInitialVelocity();
    }

    /**
     * Restores the indices only; the entity's position and velocity are untouched.
     */
    public void resetPathOnly()
    {
        sourceIndex = initialSourceIndex;
        destinationIndex = initialDestinationIndex;

    }

    /**
     * Scales the same way as the non-lerp branch of setInitialAttributes, whether or not lerp is
     * on.
     */
    public void setInitialVelocity(){
        entity.velocity = Utility.getDirectionVector(entity.position, new Point(path[destinationIndex][0], path[destinationIndex][1]));

        if(sourceIndex > 0 && destinationIndex > 0){
            entity.velocity.x = speedMultipliers[Math.min(sourceIndex, destinationIndex)] * entity.velocity.x;
            entity.velocity.y = speedMultipliers[Math.min(sourceIndex, destinationIndex)] * entity.velocity.y;
        }else{
            entity.velocity.x = speedMultipliers[0] * entity.velocity.x;
            entity.velocity.y = speedMultipliers[0] * entity.velocity.y;
        }
    }
    @Override
    public String toString(){return name + " belonging to " + entity;}
}
