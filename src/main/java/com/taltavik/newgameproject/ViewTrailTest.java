/*
 * Sets up a test bed for bitmap trails: two anonymous dummy entities, each followed by a trail
 * from BulletTrailPool. A four-vertex collision polygon is also created, and the first entity
 * reshapes it into a thin strip on every paint. Each update steps both entities and the second
 * trail, and each paint draws the entities and then the collider. Key codes 158, 170, 159 and 160
 * adjust the trails' startingLerp, rebuild the first trail with a new point count, and change the
 * second entity's speed. Fields declared after the constructor are initialized before its body
 * runs, so the timers already exist when they are activated.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewTrailTest extends GameView {
    SkeletonAnimation nonVFXAnim;
    public Collision collision;
    public ViewTrailTest() {
        BitmapCacher.loadBullets(false);
        // Created with room for four vertices, which dummyEntity1's paint overwrites each frame.
        collision = new CollisionPoly("laserCollider", new float[]{400,400, 1}, new float[4][2], 0, (float) 400, 0, 400, null);
        dummyEntity2 = new Entity() {
            @Override
            public void update() {
                // Stays on the vertical center line and moves by velocity.y in the current
                // direction; once y leaves 0..screenHeight the direction flips, so at speed 3 on a
                // 720-high screen, y 721 turns back to 718 on the next update.
                position.x = GameManager.screenWidth/2;
                position.y += velocity.y*dir;
                if (position.y > GameManager.screenHeight || position.y < 0)
                    dir*= -1;
            }
            float dir = 1;
            @Override
            public void paint(PolygonSpriteBatch myPolygonSpriteBatch, Point cameraPoint) {
            }

            @Override
            public void animationEvent(int trackIndex, float elapsedTime, String eventName) {

            }

            @Override
            public void animationStateComplete(int trackIndex) {

            }

            @Override
            public void delayedUpdate() {

            }

            @Override
            public void resetEntity() {

            }
        };
        dummyEntity1 = new Entity() {

            float dir = 1;
            float theata = 0;
            @Override
            public void update() {
                theata+=2;
                // Pinned at (400,400) on every update.
                position.x = 400;
                position.y = 400;
            }

            @Override
            public void paint(PolygonSpriteBatch myPolygonSpriteBatch, Point cameraPoint) {
                Bitmap.drawPoint(myPolygonSpriteBatch, position.x, position.y);
                float x1 = position.x;
                float y1 = position.y;
                float x2 = position.x+800;
                float y2 = position.y;
                // The end point comes from Utility's rotation helpers with an angle of 0, starting
                // from a point 800 to the right of the entity.
                float x = Utility.getRotatedPointX(x1, y1, x2, y2, 0);
                float y = Utility.getRotatedPointY(x1, y1, x2, y2, 0);
                Bitmap.drawPoint(myPolygonSpriteBatch, x, y);

                // The segment's direction comes from its slope, and a and b are the perpendicular
                // offsets that give the strip a half-width of 8 on each side.
                float angle = Utility.getInverseTan((y1-y)/(x1-x));
                float enlargeWidth = 8;
                float a = Utility.getSin(angle)*enlargeWidth;
                float b = Utility.getCos(angle)*enlargeWidth;
                float localX1 = 0, localY1 = 0;
                float localX2 = 0, localY2 = 0;
                float localX3 = x-x1, localY3 = y - y1;
                float localX4 = x-x1, localY4 = y - y1;
                // Vertices are local to the position stored below. Example: with the end at
                // (1200,400), the angle is 0, a is 0 and b is 8, giving (0,8), (0,-8), (800,-8),
                // (800,8), an 800 by 16 strip anchored at (400,400).
                collision.collisionPoly.vertices[0].x = (localX1 - a);
                collision.collisionPoly.vertices[0].y = (localY1 + b);
                collision.collisionPoly.vertices[1].x = (localX2 + a);
                collision.collisionPoly.vertices[1].y = (localY2 - b);
                collision.collisionPoly.vertices[2].x = (localX3 + a);
                collision.collisionPoly.vertices[2].y = (localY3 - b);
                collision.collisionPoly.vertices[3].x = (localX4 - a);
                collision.collisionPoly.vertices[3].y = (localY4+ b);
                collision.collisionPoly.position[0] = x1;
                collision.collisionPoly.position[1] = y1;
            }

            @Override
            public void animationEvent(int trackIndex, float elapsedTime, String eventName) {

            }

            @Override
            public void animationStateComplete(int trackIndex) {

            }

            @Override
            public void delayedUpdate() {

            }

            @Override
            public void resetEntity() {

            }
        };

        // Runs before the two createBitmapTrail calls that use the pool.
        BulletTrailPool.initStatics();
        nonVFXAnim.setState(PlatformService.getHashCode("playerBullet22"), false, -1);
        // The bones are looked up by name after the state is set, and each one goes into one
        // trail's metadata.
        bone = nonVFXAnim.skeletonAnimation.skeleton.findBone("bullet1");
        bone2 = nonVFXAnim.skeletonAnimation.skeleton.findBone("bullet2");
        // Each trail is tied to its entity both in the metadata and as the second argument; 16
        // fills the slot that key 170 later fills with currentPoints.
        testTrail = BulletTrailPool.createBitmapTrail(new BulletTrailMetaData("fireTrail",dummyEntity1,16,0, bone), dummyEntity1);
        testTrail2 = BulletTrailPool.createBitmapTrail(new BulletTrailMetaData("fireTrail",dummyEntity2,16,0, bone2), dummyEntity2);
        // Java runs the field initializers for t and t2 before this constructor body, so both
        // timers exist here.
        t.activate();
        t2.activate();
    }

    ArrayList<Point> points = new ArrayList<>();
    ArrayList<Point> points2 = new ArrayList<>();
    Timer t2 = new Timer(0.01f);
    Timer t = new Timer(1);
    @Override
    public void update() {
            dummyEntity1.update();
            dummyEntity2.update();
            testTrail2.update();
    }

    @Override
    public void paint(PolygonSpriteBatch myPolygonSpriteBatch, float dt) {


        dummyEntity1.paint(myPolygonSpriteBatch, Point.Zero);
        dummyEntity2.paint(myPolygonSpriteBatch, Point.Zero);
        // Drawn after dummyEntity1.paint has rewritten the vertices, so the outline shows this
        // frame's shape.
        collision.paint(myPolygonSpriteBatch, Point.Zero);

    }

    @Override
    public void paintGUI(PolygonSpriteBatch myPolygonSpriteBatch) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void keyPressed(int k, int unicode) {
        if (k == 158)
        {
            // Steps by 0.1 and wraps to 0.1 rather than 0 once past 1, so 0.95 becomes 1.05 and
            // then 0.1; the same key also adds 1 to the second entity's speed.
            testTrail.startingLerp += 0.1;
            if (testTrail.startingLerp > 1)
                testTrail.startingLerp = 0.1f;
            dummyEntity2.velocity.y+=1;

        }

        if (k == 170)
        {
            // Rebuilds the first trail with the next point count in the cycle 2, 3, 4, 5, carrying
            // its startingLerp over. The rebuilt trail has no bone, and this key also slows the
            // second entity by 1.
            float startingLerp = testTrail.startingLerp;
            currentPoints++;
            if (currentPoints > 5)
                currentPoints = 2;
            testTrail = BulletTrailPool.createBitmapTrail(new BulletTrailMetaData("fireTrail",dummyEntity1,currentPoints,0,null), dummyEntity1);
            testTrail.startingLerp = startingLerp;
            dummyEntity2.velocity.y-=1;
        }

        if (k == 159)
        {
            // Fine steps of 0.01; once past 1 the value wraps to 0.
            testTrail2.startingLerp += 0.01;
            if (testTrail2.startingLerp > 1)
                testTrail2.startingLerp = 0;

        }

        if (k == 160)
        {
            // Steps down by 0.01 and clamps at 0 instead of wrapping.
            testTrail2.startingLerp -= 0.01;
            if (testTrail2.startingLerp < 0)
                testTrail2.startingLerp = 0;
        }
    }

    @Override
    public void keyRepeated(int k, int unicode) {

    }

    @Override
    public void keyReleased(int k, int unicode) {

    }

    @Override
    public void handleSwipe(int key, int direction) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void userInputReceived(int tag, String enteredText) {

    }

    @Override
    public void userSelectionReceived(int tag, int selectionIndex, String[] buttonText) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
    Entity dummyEntity2;
    Entity dummyEntity1;
    Bone bone;
    Bone bone2;
    BitmapTrail testTrail;
    BitmapTrail testTrail2;

    /**
     * Starts at 7, above the 2..5 cycle, so the first rebuild through key 170 lands on 2.
     */
    int currentPoints = 7;
}
