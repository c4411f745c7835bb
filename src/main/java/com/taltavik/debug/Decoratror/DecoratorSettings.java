/*
 * Turns one decoration's JSON entry into placement parameters and then into screen-space anchor
 * points on collision polygons. The constructor draws rotation, scale, amount and draw order at
 * random from "min_max" ranges, running one setter per key. Each setter catches its own
 * exceptions, so a missing or malformed key leaves its fields at their defaults and the remaining
 * setters still run. After construction the caller picks one of the three point generators. Each
 * generator rebuilds pointArray from scratch and skips colliders whose names contain any entry of
 * ignoredCollider, so the constructor must have run first.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

class DecoratorSettings {
    public float rotation = 0;
    public float minRotation;
    public float maxRotation;
    /**
     * Stays 1 when the scale key is missing or fails to parse; otherwise it is a percentage
     * divided by 100.
     */
    public float scale = 1;
    public float minScale;
    public float maxScale;
    /**
     * Drawn once from the "amount" range; SetVerticalPoints treats it as the total number of
     * points to collect across all colliders.
     */
    public float amount;
    public Point position;
    public float positionOffsetX;
    public float positionOffsetY;
    public boolean aboveTerrain = false;
    /**
     * Substrings matched against collider names with contains, so "rock" skips both
     * "rock_a_collider" and "big_rock_collider".
     */
    public String[] ignoredCollider;
    public float drawOrder;

    public float minDrawOrder;
    public float maxDrawOrder;
    /**
     * Read from "count-gap" with a hyphen, e.g. "3-20" gives 3 and 20; both default to 1 when the
     * key is absent.
     */
    public float attachInGroups;
    public float attachInGroupsGap;

    /**
     * Set to half of maxDistance, e.g. "Distance": "50_200" gives minDistance 100 and maxDistance
     * 200.
     */
    public float minDistance;
    public float maxDistance;

    public boolean attachFromBottom = false;
    /**
     * Filled by whichever point generator ran last; each call replaces the previous list.
     */
    public ArrayList<Point> pointArray;
    public ArrayList<Point> edgePointArray;
    public boolean ignoreTerrainRotation = false;

    //BOSS LEVEL
    public boolean isBossLevel;
    /**
     * Read from the nested "BossLevel" object and only set when isBossLevel is true.
     */
    public boolean encapsulate;
    public boolean topLeft;
    public boolean topRight;

    public Color Color;

    /**
     * Every setter swallows its own exceptions, so the outer try only catches what the three
     * inline flag reads throw.
     */
    DecoratorSettings(String object, JsonValue jsonValue) {
        try {
            setRotation(jsonValue);
            setTintColor(jsonValue);
            setIgnoreCollider(jsonValue);
            setPositionOffset(jsonValue);
            setScale(jsonValue);
            setAmount(jsonValue);
            setDistance(jsonValue);
            setAttachInGroup(jsonValue);
            setDrawOrder(jsonValue);
            // JsonValue.get returns null for a missing key, so each flag is checked first and
            // keeps its default when absent.
            if (jsonValue.get("aboveTerrain") != null) aboveTerrain = Boolean.parseBoolean((jsonValue.get("aboveTerrain").asString()));
            if (jsonValue.get("attachFromBottom") != null) attachFromBottom = Boolean.parseBoolean((jsonValue.get("attachFromBottom").asString()));
            if (jsonValue.get("ignoreTerrainRotation") != null) ignoreTerrainRotation = Boolean.parseBoolean((jsonValue.get("ignoreTerrainRotation").asString()));

            setBossLevel(jsonValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBossLevel(JsonValue jsonValue) {
        try {
            // The object's presence alone marks a boss level, even if it holds none of the three
            // flags.
            JsonValue bossJSON = jsonValue.get("BossLevel");
            if (bossJSON != null) {
                isBossLevel = true;
                if (bossJSON.get("encapsulate") != null) encapsulate = Boolean.parseBoolean(bossJSON.get("encapsulate").asString());
                if (bossJSON.get("topLeft") != null) topLeft = Boolean.parseBoolean(bossJSON.get("topLeft").asString());
                if (bossJSON.get("topRight") != null) topRight = Boolean.parseBoolean(bossJSON.get("topRight").asString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setIgnoreCollider(JsonValue jsonValue) {
        try {
            if (jsonValue.get("ignoredCollider") != null) {
                // An empty string maps to an empty array because "".split(",") yields one empty
                // string, which every name contains, so all colliders would be ignored. A value of
                // "a,b" yields {"a", "b"}.
                ignoredCollider = jsonValue.get("ignoredCollider").asString().isEmpty() ? new String[0] : jsonValue.get("ignoredCollider").asString().split(",");
            } else {
                ignoredCollider = new String[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setTintColor(JsonValue jsonValue) {
        try {
            if (jsonValue.get("tintColor") != null) {
                // Expects four comma-separated numbers in r,g,b,a order; fewer throws
                // ArrayIndexOutOfBoundsException, which is caught and leaves Color null.
                String[] colorText = (jsonValue.get("tintColor").asString()).split(",");
                Color = new Color(Float.parseFloat(colorText[0]), Float.parseFloat(colorText[1]), Float.parseFloat(colorText[2]), Float.parseFloat(colorText[3]));
            } else {
                Color = new Color(255, 255, 255, 255);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDrawOrder(JsonValue jsonValue) {
        try {
            if (jsonValue.get("drawOrder") != null) {
                // "2_5" gives minDrawOrder 2 and maxDrawOrder 5, with drawOrder drawn by
                // PlatformService.nextFloat from that range.
                String[] split = jsonValue.get("drawOrder").asString().split("_");
                minDrawOrder = Float.parseFloat(split[0]);
                maxDrawOrder = Float.parseFloat(split[1]);
                drawOrder = PlatformService.nextFloat(minDrawOrder, maxDrawOrder);
            } else {
                minDrawOrder = 0;
                maxDrawOrder = 0;
                drawOrder = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAttachInGroup(JsonValue jsonValue) {
        try {
            if (jsonValue.get("attachInGroups") != null) {
                String[] split = jsonValue.get("attachInGroups").asString().split("-");
                attachInGroups = Float.parseFloat(split[0]);
                attachInGroupsGap = Float.parseFloat(split[1]);
            } else {
                attachInGroups = 1;
                attachInGroupsGap = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDistance(JsonValue jsonValue) {
        try {
            // A missing "Distance" key makes asString run on null; the exception is caught and
            // both distances stay 0.
            String[] distance = jsonValue.get("Distance").asString().split("_");
            minDistance = Float.parseFloat(distance[1]) / 2;
            maxDistance = Float.parseFloat(distance[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScale(JsonValue jsonValue) {
        try {
            // For "80_120", PlatformService.nextFloat picks a value from 80..120, which is divided
            // by 100; a missing key leaves scale at 1.
            String[] ROTATION = jsonValue.get("scale").asString().split("_");
            minScale = Float.parseFloat(ROTATION[0]);
            maxScale = Float.parseFloat(ROTATION[1]);
            scale = PlatformService.nextFloat(minScale, maxScale) / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAmount(JsonValue jsonValue) {
        try {
            float _minAmount;
            float _maxAmount;
            String[] amount = jsonValue.get("amount").asString().split("_");

            _minAmount = Float.parseFloat(amount[0]);
            _maxAmount = Float.parseFloat(amount[1]);

            // Kept as a float, so the size check in SetVerticalPoints rounds it up in effect: with
            // amount 3.4 the loop stops at 4 points.
            this.amount = PlatformService.nextFloat(_minAmount, _maxAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPositionOffset(JsonValue jsonValue) {
        try {
            String[] positionOffset = jsonValue.get("positionOffset").asString().split(",");

            // Percent values, e.g. "10,-5" gives 0.1 and -0.05.
            positionOffsetX = Float.parseFloat(positionOffset[0]) / 100;
            positionOffsetY = Float.parseFloat(positionOffset[1]) / 100;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setRotation(JsonValue jsonValue) {
        try {
            String[] ROTATION = jsonValue.get("rotation").asString().split("_");
            minRotation = Float.parseFloat(ROTATION[0]);
            maxRotation = Float.parseFloat(ROTATION[1]);
            // A missing "rotation" key leaves rotation and both bounds at 0.
            rotation = PlatformService.nextFloat(minRotation, maxRotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks every edge of each kept collider, including the closing edge from the last vertex back
     * to the first, and keeps only edges within 45 degrees of horizontal. It samples points every
     * 40 screen units along those edges and keeps a sample when a point just beside it lies
     * outside the polygon. Each kept point carries the z of the matching decoration entity.
     */
    void SetPoints(ArrayList<CollisionPoly> colliderList) {
        Point p1, p2;
        pointArray = new ArrayList<>();


        for (int i = 0; i < colliderList.size(); i++) {

            CollisionPoly cPoly = colliderList.elementAt(i);
            boolean isIgnored = false;
            for (String str : ignoredCollider) {
                if (cPoly.name.contains(str)) isIgnored = true;
            }
            if (isIgnored) continue;

            // Looked up once per collider because all of its edges share it; see getZValue for the
            // name format it requires.
            float Zvalue = getZValue(cPoly);

            for (int j = 0; j < cPoly.vertices.length; j++) {

                // Vertices are offsets from the polygon position, so the position is added to both
                // ends before conversion to screen space.
                p1 = new Point(Utility.getScreenCoOrdinateX(cPoly.position[0] + cPoly.vertices[j].x), Utility.getScreenCoOrdinateY(cPoly.position[1] + cPoly.vertices[j].y), cPoly.position[2]);
                if (j == cPoly.vertices.length - 1) {
                    p2 = new Point(Utility.getScreenCoOrdinateX(cPoly.position[0] + cPoly.vertices[0].x), Utility.getScreenCoOrdinateY(cPoly.position[1] + cPoly.vertices[0].y), cPoly.position[2]);
                } else {
                    p2 = new Point(Utility.getScreenCoOrdinateX(cPoly.position[0] + cPoly.vertices[j + 1].x), Utility.getScreenCoOrdinateY(cPoly.position[1] + cPoly.vertices[j + 1].y), cPoly.position[2]);
                }

                // Degrees with the sign flipped, in -180..180: a horizontal edge gives 0 or ±180
                // and a vertical one ±90.
                float angle = -(float) ((Math.atan2(p2.y - p1.y, p2.x - p1.x) * 180) / Math.PI);


                // Rejects steep edges: an edge at 30 degrees is kept, one at 90 or -100 is
                // skipped, and exactly 45 is kept because the bounds are strict.
                if (!(angle > 45 && angle < 135 || angle > 225 && angle < 315 || angle < -45 && angle > -135 || angle > -225 && angle < -315)) {
                    float distance = (float) Math.sqrt(Math.pow((p2.x - p1.x), 2) + Math.pow(p2.y - p1.y, 2));

                    float dx = p2.x - p1.x;
                    float dy = p2.y - p1.y;

                    int stepSize = 40;
                    // Truncated count: a 100-unit edge gives 2 steps, at 50 and 100. An edge under
                    // 40 units gives 0 and adds no points, so the divisions by steps below never
                    // run with 0.
                    int steps = (int) (distance / stepSize);

                    // Starting at k = 1 skips p1 and ending at steps lands on p2, so a shared
                    // vertex is added once, by the edge that ends there, and not again by the next
                    // edge.
                    for (int k = 1; k <= steps; k++) {
                        float dxStep = dx / steps * k;
                        float dyStep = dy / steps * k;

                        // The sample is shifted 15 screen units down in y, converted back to world
                        // coordinates and tested against the polygon. Only samples whose shifted
                        // point lies outside are kept, which drops edge stretches whose
                        // neighbouring side in that direction is the polygon's interior.
                        if (!Utility.isPointInsidePolygon(Utility.getWorldCoOrdinateX(p1.x + dxStep), Utility.getWorldCoOrdinateY(p1.y + dyStep - 15), cPoly.vertices, cPoly.position[0], cPoly.position[1])) {
                            pointArray.addElement(new Point(p1.x + dxStep, p1.y + dyStep, Zvalue));
                        }
                    }

                }
            }
        }
    }

    /**
     * Rejection sampling: draws random points in each collider's bounding box and keeps those
     * inside the polygon, storing scale in the z field. pointArray is not cleared per collider and
     * the loop runs until it holds amount points, so the first kept collider supplies every point
     * and later ones add none.
     */
    void SetVerticalPoints(ArrayList<CollisionPoly> colliders) {
        pointArray = new ArrayList<>();
        for (int i = 0; i < colliders.size(); i++) {

            CollisionPoly cPoly = colliders.elementAt(i);
            boolean isIgnored = false;
            for (String str : ignoredCollider) {
                if (cPoly.name.contains(str)) isIgnored = true;
            }
            if (isIgnored) continue;

            while (pointArray.size() < amount) {
                // Bounds go to nextFloat as (left, right) and (bottom, top); the candidate is
                // converted to world coordinates for the inside test.
                Point p = new Point(PlatformService.nextFloat(cPoly.left, cPoly.right), PlatformService.nextFloat(cPoly.bottom, cPoly.top), scale);
                if (Utility.isPointInsidePolygon(Utility.getWorldCoOrdinateX(p.x), Utility.getWorldCoOrdinateY(p.y), cPoly.vertices, cPoly.position[0], cPoly.position[1]))
                    pointArray.addElement(p);
            }
        }
    }

    /**
     * Places points up the left and right bounds of each kept collider, 500 units apart,
     * converting each point to screen coordinates.
     */
    void SetVerticalEDGEPoints(ArrayList<CollisionPoly> colliders) {
        pointArray = new ArrayList<>();

        for (int i = 0; i < colliders.size(); i++) {

            CollisionPoly cPoly = colliders.elementAt(i);
            boolean isIgnored = false;
            for (String str : ignoredCollider) {
                if (cPoly.name.contains(str)) isIgnored = true;
            }
            if (isIgnored) continue;

            Point p = new Point(cPoly.left, cPoly.bottom);
            // The point moves before each add, so the bottom corner itself is never stored. With
            // bottom 1200 and top 0, it stores 700, 200 and -300, so the last point can lie past
            // top.
            while (p.y > cPoly.top) {
                p.y = p.y - 500;
                pointArray.addElement(new Point(Utility.getScreenCoOrdinateX(p.x), Utility.getScreenCoOrdinateY(p.y)));
            }

            p = new Point(cPoly.right, cPoly.bottom);
            while (p.y > cPoly.top) {
                p.y = p.y - 500;
                pointArray.addElement(new Point(Utility.getScreenCoOrdinateX(p.x), Utility.getScreenCoOrdinateY(p.y)));
            }
        }
    }

    /**
     * Cuts the name at "_collider", so "tree_collider_2" becomes "tree". It then returns
     * position.z of the first decoration entity whose name contains that prefix, or 0 when none
     * matches. The name must contain "_collider": otherwise indexOf is -1, substring throws, and
     * nothing here or in SetPoints catches it.
     */
    private float getZValue(CollisionPoly cPoly) {
        ArrayList<Entity> decorationObjects = PolygonMap.getInstance().decorationObjects;
        String name = cPoly.name.substring(0, cPoly.name.indexOf("_collider"));
        for (int i = 0; i < decorationObjects.size(); i++) {
            if (decorationObjects.elementAt(i).name.contains(name)) {
                return decorationObjects.elementAt(i).position.z;
            }
        }
        return 0;
    }


}
