/*
 * Splits the map rectangle into a row-major array of GridCell buckets, each 1.2 times the screen
 * size, and files decorations, game objects and collision polygons into every cell their bounding
 * box touches. getCellForPoint turns a point into a cell ID, and getCellIDForPolygon expands a
 * box's corners into the block of IDs that the add methods and camera queries use. Both camera
 * queries fill one shared Rect, so each call overwrites the previous bounds. Entities and
 * colliders keep the returned ID arrays.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;

public class Grid {
    /**
     * Scratch array reused by addGameObjectToCell: each call replaces it with the newly computed
     * IDs, and that same array is handed to the entity.
     */
    int cells[] = new int[0];
    public GridCell grid[];
    public int cellWidth = (int) (GameManager.screenWidth * 1.2f);
    public int cellHeight = (int) (GameManager.screenHeight * 1.2f);
    public int gridHeight = 1;
    public int gridWidth = 1;
    boolean blockDeallocation = false;
    public float mapX;
    public float mapY;
    public float mapHeight;
    public float mapWidth;
    private Rect camRect = new Rect();

    public Grid(float x, float y, float width, float height) {
        mapX = x;
        mapY = y;
        mapHeight = height;
        mapWidth = width;
        // Ceiling keeps a partial cell at the right or bottom edge; a map 3000 wide with cells
        // 1200 wide gets 3 columns.
        gridHeight = (int) (Math.ceil(height / cellHeight));
        gridWidth = (int) (Math.ceil(width / cellWidth));

        grid = new GridCell[gridHeight * gridWidth];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = new GridCell(i, gridWidth, cellWidth, cellHeight, x, y);
        }
    }

    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        grid = null;
        if (camRect != null) {
            camRect._deallocateClass();
        }
        camRect = null;

        blockDeallocation = false;
    }

    public static void _deallocateStatic() {

    }

    /**
     * Works from three corners. topLeft and topRight share a row, so their ID difference plus one
     * is the column count. topLeft and bottomLeft share a column, so their difference divided by
     * gridWidth, plus one, is the row count. With gridWidth 4, topLeft 5, topRight 6 and
     * bottomLeft 9, this gives width 2, height 2 and the list 5, 9, 6, 10, filled column by
     * column.
     */
    public int[] getCellIDForPolygon(float left, float right, float top, float bottom) {
        //convert to point to get the cell id of the polygons tips
        int topLeft = getCellForPoint(left, top);
        int bottomLeft = getCellForPoint(left, bottom);
        int topRight = getCellForPoint(right, top);

        // A box inside a single cell returns one ID without building the block.
        if (topLeft == bottomLeft && bottomLeft == topRight) {
            return new int[]{topLeft};
        }

        // find cells in between //
        int width = Math.abs(topLeft - topRight) + 1;
        int height = Math.abs(topLeft - bottomLeft) / gridWidth + 1;
        int[] list = new int[width * height];
        int cnt = 0;

        for (int i = 0; i < width; i++) {
            list[cnt++] = topLeft;
            int plusCellID = topLeft;
            for (int j = 1; j < height; j++) {
                plusCellID = plusCellID + gridWidth;
                list[cnt++] = plusCellID;
            }
            topLeft++;
        }
        return list;
    }

    /**
     * The int cast truncates toward zero. A point less than one cell left of or above the map
     * still lands in column or row 0. Columns past the last one are clamped to gridWidth - 1.
     */
    public int getCellForPoint(float x, float y) {
        int originX = Math.min((int) ((x - mapX) / cellWidth), gridWidth - 1);
        int originY = (int) ((y - mapY) / cellHeight);
        return originX + (originY * gridWidth);
    }

    public int[] getScreenCells() {
        // Refreshes the shared camRect with the camera's current world rectangle before mapping it
        // to cells.
        CameraController.getCameraRect(camRect);
        return getCellIDForPolygon(camRect.getLeft(), camRect.getRight(), camRect.getTop(), camRect.getBottom());
    }

    public int[] getCameraScreenCellsAccordingToScale(float screenbuffer_X, float screenbuffer_Y) {
        CameraController.getCameraRect(camRect);
        // Rescales the camera rect by the given factors, so the returned block can be wider or
        // narrower than the visible view.
        camRect.setScale(screenbuffer_X, screenbuffer_Y);
        return getCellIDForPolygon(camRect.getLeft(), camRect.getRight(), camRect.getTop(), camRect.getBottom());

    }


    /**
     * Clamps the entity's own bounds to one unit inside the map, so the entity is changed in place
     * before its cells are computed.
     */
    public void addDecorationEntityToCell(Entity entity) {
        if (entity.left < mapX) {
            entity.left = mapX + 1;
        }
        if (entity.right > mapX + mapWidth) {
            entity.right = mapX + mapWidth - 1;
        }
        if (entity.top < mapY) {
            entity.top = mapY + 1;
        }
        if (entity.bottom > mapY + mapHeight) {
            entity.bottom = mapY + mapHeight - 1;
        }
        int cId[] = getCellIDForPolygon(entity.left, entity.right, entity.top, entity.bottom);
        for (int i = 0; i < cId.length; i++) {
            // An ID past the end of the array throws here; the entity is then logged and flagged
            // for removal, and the loop goes on.
            try {
                if (cId[i] >= 0) {
                    grid[cId[i]].addDecorationObjectInCell(entity);
                }
            } catch (Exception e) {
                Debug.print("Not inside grid Name " + entity.name);
                entity.setRemove(true);
            }
        }
        entity.cellID = cId;
    }

    public void addGameObjectToCell(Entity gameObject) {

        if (gameObject != null) {
            if (gameObject.avoidCells)
                return;//Avoid Cell Adding if the flag is true
        }
        // The IDs are recorded on the object even when shouldAddGameObjectToCell later declines
        // the insertion.
        cells = getCellIDForPolygon(gameObject.left, gameObject.right, gameObject.top, gameObject.bottom);
        gameObject.cellID = cells;
        if (!gameObject.shouldAddGameObjectToCell())
            return;
        for (int i = 0; i < cells.length; i++) {
            // IDs outside the cell array are skipped.
            if (cells[i] >= 0 && cells[i] < grid.length) {
                grid[cells[i]].addGameObjectInCell(gameObject);
            }
        }
    }

    public void addColliderToCell(CollisionPoly collPoly) {
        if (collPoly.left < mapX) {
            collPoly.left = mapX + 1;
        }
        if (collPoly.right > mapX + mapWidth) {
            collPoly.right = mapX + mapWidth - 1;
        }
        if (collPoly.top < mapY) {
            collPoly.top = mapY + 1;
        }
        if (collPoly.bottom > mapY + mapHeight) {
            collPoly.bottom = mapY + mapHeight - 1;
        }

        collPoly.cellIDs = getCellIDForPolygon(collPoly.left, collPoly.right, collPoly.top, collPoly.bottom);
        for (int i = 0; i < collPoly.cellIDs.length; i++) {
            if (collPoly.cellIDs[i] >= 0 && collPoly.cellIDs[i] < grid.length) {
                grid[collPoly.cellIDs[i]].addCollisionInCell(collPoly);
            }
        }
    }


    /**
     * IDs are row-major, ID = column + row * gridWidth; with gridWidth 4, ID 9 is column 1, row 2.
     */
    public int getColumn(int i) {
        // column ID
        return i % gridWidth;
    }

    public int getRow(int i) {
        // row ID
        return i / gridWidth;
    }

    public int getCellID(int column, int row) {
        return column + (row * gridWidth);
    }

    public GridCell getCell(int id) {
        return grid[id];
    }

    public boolean isCellIdValid(int cellID) {
        if (cellID >= 0 && cellID < grid.length)
            return true;
        else
            return false;
    }

    public void paint(PolygonSpriteBatch g, Point cameraPoint) {

        for (int i = 0; i < grid.length; i++) {
            grid[i].paint(g, cameraPoint);
        }
    }

    /**
     * Empties each cell's contents but keeps the cell objects and the grid array.
     */
    public void deallocate() {
        for (int i = 0; i < grid.length; i++) {
            grid[i].deallocate();
        }
    }
}
