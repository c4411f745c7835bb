package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import java.util.Arrays;

/**
 * Math, geometry, parsing and string helpers of the engine.
 * <p>
 * Conventions: angles are in degrees; world and screen y grow downwards, so an angle a points
 * along (cos a, -sin a).
 */
public class Utility {

    // ~ Math .................................................................................

    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /**
     * Moves value a fraction t of the way to 0.
     */
    public static float lerpToZero(float value, float t) {
        return lerp(value, 0, t);
    }

    /**
     * Lerps between two angles the short way round, e.g. from 350 to 10 passes through 0.
     */
    public static float lerpAngle(float from, float to, float t) {
        float diff = wrapAngle(to - from);
        if (diff > 180) diff -= 360;
        return from + diff * t;
    }

    /**
     * Moves value towards target by at most step, without passing it.
     */
    public static float approach(float value, float target, float step) {
        if (value < target) {
            return Math.min(value + step, target);
        }
        return Math.max(value - step, target);
    }

    /**
     * Clamps value into [min, max]. Note the order: the bounds come first.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Smooth Hermite step of value between edge0 and edge1: 0 at or below edge0, 1 at or above
     * edge1, 3t^2 - 2t^3 in between.
     */
    public static float smoothstep2(float edge0, float edge1, float value) {
        if (edge1 == edge0) return value < edge0 ? 0 : 1;
        float t = clamp(0, 1, (value - edge0) / (edge1 - edge0));
        return t * t * (3 - 2 * t);
    }

    /**
     * -1, 0 or 1.
     */
    public static int getSign(float value) {
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }

    /**
     * -1 for negative values, 1 otherwise (0 counts as positive).
     */
    public static int getSignNonZero(float value) {
        return value < 0 ? -1 : 1;
    }

    public static float getMagnitudeDiffBetweenTwoNums(float a, float b) {
        return Math.abs(a - b);
    }

    public static float getMinValue(float... values) {
        float min = values[0];
        for (float v : values) if (v < min) min = v;
        return min;
    }

    public static float getMaxValue(float... values) {
        float max = values[0];
        for (float v : values) if (v > max) max = v;
        return max;
    }

    public static boolean isPowerOf2(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    /**
     * The value of the array nearest to value; value itself when the array is null or empty.
     */
    public static float getClosestValueFromArray(float[] array, float value) {
        if (array == null || array.length == 0) return value;
        return array[getIndexOfClosestValueFromArray(array, value)];
    }

    public static int getIndexOfClosestValueFromArray(float[] array, float value) {
        int index = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < array.length; i++) {
            float d = Math.abs(array[i] - value);
            if (d < best) {
                best = d;
                index = i;
            }
        }
        return index;
    }

    // ~ Angles ...............................................................................

    public static float getSin(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    public static float getCos(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }

    public static float getTan(float angle) {
        return (float) Math.tan(Math.toRadians(angle));
    }

    /**
     * atan of value, in degrees.
     */
    public static float getInverseTan(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }

    /**
     * The angle into [0, 360).
     */
    public static float wrapAngle(float angle) {
        angle = angle % 360;
        if (angle < 0) angle += 360;
        return angle;
    }

    /**
     * The distance between two angles going the short way round, in [0, 180].
     */
    public static float getCircularDistance(float a, float b) {
        float d = wrapAngle(a - b);
        return d > 180 ? 360 - d : d;
    }

    /**
     * Angle in degrees, in [0, 360), of the line from p1 to p2 (y down: a line going up the
     * screen has angle 90).
     */
    public static double getAngleOfLineWithHorizontal(Point p1, Point p2) {
        return getAngleOfLineWithHorizontal(p1.x, p1.y, p2.x, p2.y);
    }

    public static double getAngleOfLineWithHorizontal(float x1, float y1, float x2, float y2) {
        double a = Math.toDegrees(Math.atan2(-(y2 - y1), x2 - x1));
        return a < 0 ? a + 360 : a;
    }

    // ~ Points and distances .................................................................

    public static float getDistanceBetweenTwoPoints(Point p1, Point p2) {
        return getDistanceBetweenTwoPoints(p1.x, p1.y, p2.x, p2.y);
    }

    public static float getDistanceBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(getSquareDistanceBetweenTwoPoints(x1, y1, x2, y2));
    }

    public static float getSquareDistanceBetweenTwoPoints(Point p1, Point p2) {
        return getSquareDistanceBetweenTwoPoints(p1.x, p1.y, p2.x, p2.y);
    }

    public static float getSquareDistanceBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /**
     * Unit vector from (x1, y1) towards (x2, y2); (0, 0) when the points are the same.
     */
    public static Point getDirectionVector(float x1, float y1, float x2, float y2) {
        return getDirectionVector(x1, y1, x2, y2, new Point());
    }

    public static Point getDirectionVector(Point from, Point to) {
        return getDirectionVector(from.x, from.y, to.x, to.y, new Point());
    }

    /**
     * As getDirectionVector(from, to), written into out and returned.
     */
    public static Point getDirectionVector(Point from, Point to, Point out) {
        return getDirectionVector(from.x, from.y, to.x, to.y, out);
    }

    private static Point getDirectionVector(float x1, float y1, float x2, float y2, Point out) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            out.set(0, 0);
        } else {
            out.set(dx / len, dy / len);
        }
        return out;
    }

    /**
     * X of (px, py) rotated by angle degrees about (cx, cy), y down (positive angles turn
     * anticlockwise on screen).
     */
    public static float getRotatedPointX(float cx, float cy, float px, float py, float angle) {
        return getRotatedScaledPointX(cx, cy, px, py, angle, 1, 1);
    }

    public static float getRotatedPointY(float cx, float cy, float px, float py, float angle) {
        return getRotatedScaledPointY(cx, cy, px, py, angle, 1, 1);
    }

    /**
     * As getRotatedPointX, with the sine and cosine of the angle already worked out.
     */
    public static float getRotatedPointX(float cx, float cy, float px, float py, float sin, float cos) {
        return cx + (px - cx) * cos + (py - cy) * sin;
    }

    public static float getRotatedPointY(float cx, float cy, float px, float py, float sin, float cos) {
        return cy - (px - cx) * sin + (py - cy) * cos;
    }

    /**
     * X of (px, py) scaled about (cx, cy), then rotated by angle degrees about it.
     */
    public static float getRotatedScaledPointX(float cx, float cy, float px, float py, float angle, float scaleX, float scaleY) {
        float dx = (px - cx) * scaleX;
        float dy = (py - cy) * scaleY;
        return cx + dx * getCos(angle) + dy * getSin(angle);
    }

    public static float getRotatedScaledPointY(float cx, float cy, float px, float py, float angle, float scaleX, float scaleY) {
        float dx = (px - cx) * scaleX;
        float dy = (py - cy) * scaleY;
        return cy - dx * getSin(angle) + dy * getCos(angle);
    }

    /**
     * Index of the path point (rows of x, y, ...) nearest to p.
     */
    public static int getNearestPoint(float[][] path, Point p) {
        int index = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < path.length; i++) {
            float d = getSquareDistanceBetweenTwoPoints(path[i][0], path[i][1], p.x, p.y);
            if (d < best) {
                best = d;
                index = i;
            }
        }
        return index;
    }

    /**
     * A random point in the world area the camera shows.
     */
    public static Point getRandomPointInScreen() {
        float x = CameraController.getCameraRectLeft() + PlatformService.nextInt(Math.max(1, (int) CameraController.getCameraRectWidth()));
        float y = CameraController.getCameraRectTop() + PlatformService.nextInt(Math.max(1, (int) CameraController.getCameraRectHeight()));
        return new Point(x, y);
    }

    // ~ Screen and world .....................................................................

    /**
     * World x of a screen x: the camera rect is stretched over the screen width.
     */
    public static float getWorldCoOrdinateX(float screenX) {
        return CameraController.getCameraRectLeft() + screenX * CameraController.getCameraRectWidth() / GameManager.screenWidth;
    }

    public static float getWorldCoOrdinateY(float screenY) {
        return CameraController.getCameraRectTop() + screenY * CameraController.getCameraRectHeight() / GameManager.screenHeight;
    }

    /**
     * Screen x of a world x; the inverse of getWorldCoOrdinateX.
     */
    public static float getScreenCoOrdinateX(float worldX) {
        return (worldX - CameraController.getCameraRectLeft()) * GameManager.screenWidth / CameraController.getCameraRectWidth();
    }

    public static float getScreenCoOrdinateY(float worldY) {
        return (worldY - CameraController.getCameraRectTop()) * GameManager.screenHeight / CameraController.getCameraRectHeight();
    }

    // ~ Geometry tests .......................................................................

    /**
     * True when the entity's bounds overlap the rect (touching counts).
     */
    public static boolean isEntityInsideRect(Entity entity, Rect rect) {
        return entity.right >= rect.left && entity.left <= rect.right
                && entity.bottom >= rect.top && entity.top <= rect.bottom;
    }

    /**
     * True when (x, y) lies within the entity's bounds.
     */
    public static boolean isPointInsideEntity(Entity entity, float x, float y) {
        return x >= entity.left && x <= entity.right && y >= entity.top && y <= entity.bottom;
    }

    /**
     * Even-odd test of (x, y) against the polygon whose vertices are offset by (offsetX,
     * offsetY).
     */
    public static boolean isPointInsidePolygon(float x, float y, Point[] vertices, float offsetX, float offsetY) {
        boolean inside = false;
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            float xi = vertices[i].x + offsetX, yi = vertices[i].y + offsetY;
            float xj = vertices[j].x + offsetX, yj = vertices[j].y + offsetY;
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * True when segment p1-p2 and segment p3-p4 cross or touch.
     */
    public static boolean doesLinesSegmentsIntersect(Point p1, Point p2, Point p3, Point p4) {
        float d1 = cross(p3, p4, p1);
        float d2 = cross(p3, p4, p2);
        float d3 = cross(p1, p2, p3);
        float d4 = cross(p1, p2, p4);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        return (d1 == 0 && onSegment(p3, p4, p1)) || (d2 == 0 && onSegment(p3, p4, p2))
                || (d3 == 0 && onSegment(p1, p2, p3)) || (d4 == 0 && onSegment(p1, p2, p4));
    }

    private static float cross(Point a, Point b, Point c) {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    private static boolean onSegment(Point a, Point b, Point p) {
        return Math.min(a.x, b.x) <= p.x && p.x <= Math.max(a.x, b.x)
                && Math.min(a.y, b.y) <= p.y && p.y <= Math.max(a.y, b.y);
    }

    /**
     * Crossing point of segments p1-p2 and p3-p4, or null when they do not cross.
     */
    public static Point getlineIntersectionPoint(Point p1, Point p2, Point p3, Point p4) {
        return getlineIntersectionPoint(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
    }

    public static Point getlineIntersectionPoint(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (denom == 0) return null;
        float t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / denom;
        float u = -((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3)) / denom;
        if (t < 0 || t > 1 || u < 0 || u > 1) return null;
        return new Point(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
    }

    /**
     * Objects standing on a collider snap to the crossing of a vertical line with it, so the shape
     * must give at most two crossings at every x. Checks each step along the width; false when some
     * x gives more.
     */
    public static boolean checkPolygonForMultipleProjections(CollisionPoly poly, int step) {
        for (float x = poly.left; x <= poly.right; x += step) {
            float[] ys = poly.getPointsOfIntersectionY(x);
            if (ys != null && ys.length > 2) {
                return false;
            }
        }
        return true;
    }

    // ~ Polygons from map data ...............................................................

    /**
     * The vertices in the order the edges join them (see arrangeInOrder2).
     */
    public static float[][] arrangeInOrder(float[][] vertices, float[][] edges) {
        return (float[][]) arrangeInOrder2(vertices, edges).get("verts");
    }

    /**
     * Follows the edges (pairs of vertex indices) from one vertex to the next. An open chain starts
     * at its end that has one edge, a closed loop at the first vertex of the first edge. Returns
     * "verts" (float[][] in that order) and "indices" (int[], the original index of each).
     */
    public static DictionaryKeyValue<Object, Object> arrangeInOrder2(float[][] vertices, float[][] edges) {
        int n = vertices.length;
        int[] degree = new int[n];
        for (float[] e : edges) {
            degree[(int) e[0]]++;
            degree[(int) e[1]]++;
        }
        int start = edges.length > 0 ? (int) edges[0][0] : 0;
        for (int i = 0; i < n; i++) {
            if (degree[i] == 1) {
                start = i;
                break;
            }
        }
        boolean[] usedEdge = new boolean[edges.length];
        boolean[] visited = new boolean[n];
        int[] order = new int[n];
        int count = 0;
        int current = start;
        while (current >= 0 && !visited[current]) {
            visited[current] = true;
            order[count++] = current;
            int next = -1;
            for (int j = 0; j < edges.length; j++) {
                if (usedEdge[j]) continue;
                int a = (int) edges[j][0], b = (int) edges[j][1];
                if (a == current || b == current) {
                    usedEdge[j] = true;
                    next = a == current ? b : a;
                    break;
                }
            }
            current = next;
        }
        // Vertices no edge reaches keep their place after the joined ones.
        for (int i = 0; i < n; i++) {
            if (!visited[i]) order[count++] = i;
        }
        float[][] verts = new float[n][];
        for (int i = 0; i < n; i++) {
            verts[i] = vertices[order[i]];
        }
        DictionaryKeyValue<Object, Object> result = new DictionaryKeyValue<Object, Object>();
        result.put("verts", verts);
        result.put("indices", order);
        return result;
    }

    // ~ Parsing ..............................................................................

    /**
     * String.split: delimiter is a regular expression ("\\|" splits at '|').
     */
    public static String[] split(String str, String regex) {
        return str.split(regex);
    }

    /**
     * As splitCustom (literal delimiter), collecting the parts in the given list, which is emptied
     * first, so a caller can reuse one list.
     */
    public static String[] split(String str, String delimiter, ArrayList<String> parts) {
        parts.removeAllElements();
        String[] p = splitCustom(str, delimiter);
        for (String s : p) parts.addElement(s);
        return p;
    }

    /**
     * Splits at every occurrence of the literal delimiter, keeping empty parts ("a||b" by "|"
     * gives a, "", b). A null string gives an empty array.
     */
    public static String[] splitCustom(String str, String delimiter) {
        if (str == null) return new String[0];
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        int from = 0;
        int at;
        while ((at = str.indexOf(delimiter, from)) != -1) {
            parts.add(str.substring(from, at));
            from = at + delimiter.length();
        }
        parts.add(str.substring(from));
        return parts.toArray(new String[0]);
    }

    /**
     * Splits a list of names at '-' or ','.
     */
    public static String[] splitByDashOrComma_returnStr(String str) {
        return str.split("[-,]");
    }

    /**
     * "(1.5, -2, 0)" or "1.5,-2,0" to {1.5, -2, 0}. Brackets and spaces are ignored.
     */
    public static float[] parseVector(String str) {
        if (str == null) return null;
        String s = str.replace("(", "").replace(")", "").replace(" ", "").trim();
        if (s.length() == 0) return new float[0];
        return parseFloatArray(s.split(","));
    }

    /**
     * Each part parsed with parseVector, e.g. the parts of "((0,0),(10,0))" split at "),(".
     */
    public static float[][] parseVectors(String[] parts) {
        float[][] v = new float[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            v[i] = parseVector(parts[i]);
        }
        return v;
    }

    public static float[] parseFloatArray(String[] parts) {
        float[] v = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            v[i] = Float.parseFloat(parts[i].trim());
        }
        return v;
    }

    /**
     * "1,2,3" (brackets and spaces ignored) to {1, 2, 3}.
     */
    public static int[] parseIntArray(String str) {
        String s = str.replace("(", "").replace(")", "").replace(" ", "").trim();
        if (s.length() == 0) return new int[0];
        String[] parts = s.split(",");
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            v[i] = Integer.parseInt(parts[i]);
        }
        return v;
    }

    /**
     * Entries "key<separator>value" to a table; the value is everything after the first
     * separator. Entries without the separator are skipped.
     */
    public static DictionaryKeyValue<String, String> parseDictionary(String[] entries, String separator) {
        DictionaryKeyValue<String, String> d = new DictionaryKeyValue<String, String>();
        for (String e : entries) {
            int at = e.indexOf(separator);
            if (at < 0) continue;
            d.put(e.substring(0, at).trim(), e.substring(at + separator.length()).trim());
        }
        return d;
    }

    /**
     * The number a name ends with ("order12" gives 12), or -1 when it ends with no digit.
     */
    public static int getTrailingNumber(String str) {
        int i = str.length();
        while (i > 0 && Character.isDigit(str.charAt(i - 1))) i--;
        if (i == str.length()) return -1;
        return Integer.parseInt(str.substring(i));
    }

    /**
     * The name without the digits it ends with: "order12" gives "order".
     */
    public static String removeTrailingNumbers(String str) {
        int i = str.length();
        while (i > 0 && Character.isDigit(str.charAt(i - 1))) i--;
        return str.substring(0, i);
    }

    /**
     * An asset path in the form resources are stored under: '/' separators, no spaces (they
     * become '_'), no ".png" or ".sprites" ending.
     */
    public static String correctFormat(String path) {
        String p = path.trim().replace('\\', '/').replace(' ', '_');
        if (p.endsWith(".png")) {
            p = p.substring(0, p.length() - 4);
        } else if (p.endsWith(".sprites")) {
            p = p.substring(0, p.length() - 8);
        }
        return p;
    }

    // ~ Arrays and lists .....................................................................

    /**
     * A copy of array longer by extra, the new slots null.
     */
    public static <T> T[] stretchArray(T[] array, int extra) {
        return Arrays.copyOf(array, array.length + extra);
    }

    public static boolean contains(String[] array, String value) {
        if (array == null) return false;
        for (String s : array) {
            if (s == null ? value == null : s.equals(value)) return true;
        }
        return false;
    }

    public static ArrayList<String> toStringArrayList(String[] array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (String s : array) list.addElement(s);
        }
        return list;
    }

    /**
     * The actions of a button attribute: "type>value" entries joined by commas, so
     * "unhide>a,playCinematic>b" gives two actions. A null or empty attribute gives an empty array;
     * an entry of unknown type is left out.
     */
    public static ButtonAction[] getActionsFromTheAttribute(String attribute, GUIButtonAbstract button) {
        if (attribute == null || attribute.equals("")) return new ButtonAction[0];
        String[] entries = split(attribute, ",");
        java.util.ArrayList<ButtonAction> actions = new java.util.ArrayList<ButtonAction>();
        for (String entry : entries) {
            int at = entry.indexOf('>');
            ButtonAction action = at < 0 ? null : ButtonAction.getAction(entry.substring(0, at), entry.substring(at + 1), button);
            if (action != null) actions.add(action);
        }
        return actions.toArray(new ButtonAction[0]);
    }

    // ~ Threads ..............................................................................

    /**
     * Runs r on the GL (render) thread: at once when already on it, otherwise posted to it.
     */
    public static void runOnUiThread(Runnable r) {
        if (Gdx.app == null || Thread.currentThread().getId() == GameGDX.uiThreadID) {
            r.run();
        } else {
            Gdx.app.postRunnable(r);
        }
    }
}
