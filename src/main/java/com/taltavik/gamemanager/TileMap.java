/*
 * Loads a tile map from a text resource into per-layer byte grids and answers lookups on them.
 * LoadMap reads the column and row counts, counts the layers and fills tile[layer][row][column]
 * from comma-separated values. drawn has the same shape, with one flag per cell, cleared on load.
 * startX and startY hold the pixel scroll: MoveMap shifts it, DrawMap walks from it and getTile
 * subtracts it to give view-relative positions.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class TileMap{
    boolean blockDeallocation = false;

    public boolean[][][] drawn;
    public byte[][][] tile;
    public int startX;
    public int startY;
    public int maxX;
    public int maxY;

    public int TILE_WIDTH;
    public int TILE_HEIGHT;

    public int MAX_MAP_TILES_X;
    public int MAX_MAP_TILES_Y;

    public int MAX_PIXELS_X;
    public int MAX_PIXELS_Y;


    public TileMap(String imageName,int width,int height) throws IOException{
        TILE_WIDTH=width;
        TILE_HEIGHT=height;
        LoadMap(imageName);
    }

    public void _deallocateClass(){
        if(blockDeallocation){
            return;
        }
        blockDeallocation=true;

        tile  = null;
        drawn  = null;

        blockDeallocation=false;
    }

    private void LoadMap(String imageName) throws IOException {
        String s= LoadResources.loadFileAsString(imageName);

        // The number runs from just after "width=" up to the character before the next newline,
        // which is left out; "width=40" followed by one end character and a newline parses as 40.
        int startIndex=s.indexOf("width=")+6;
        int endIndex=s.indexOf("\n",startIndex);
        MAX_MAP_TILES_X = Integer.parseInt(s.substring(startIndex, endIndex - 1));

        startIndex=s.indexOf("height=")+7;
        endIndex=s.indexOf("\n",startIndex);
        MAX_MAP_TILES_Y=Integer.parseInt(s.substring(startIndex, endIndex - 1));
        MAX_PIXELS_Y=MAX_MAP_TILES_Y * TILE_HEIGHT;
        MAX_PIXELS_X=MAX_MAP_TILES_X * TILE_WIDTH;

        int noOfLayers =0;
        int tempIndex=-1;
        while((tempIndex=s.indexOf("[layer]",tempIndex+1))!=-1){
            noOfLayers++;
        }

        tile = new byte[noOfLayers][MAX_MAP_TILES_Y][MAX_MAP_TILES_X];
        drawn= new boolean[noOfLayers][MAX_MAP_TILES_Y][MAX_MAP_TILES_X];

        int dataStartMarkerLength=5;
        int deltaLength=0;

        // Skips "data=" plus the two characters after it to reach a layer's first value.
        int len=dataStartMarkerLength+2;
        startIndex=0;
        for(int i=0;i<noOfLayers;i++){
            startIndex=s.indexOf("data=",startIndex);
            startIndex+=len;
            for(int tileY=0;tileY<MAX_MAP_TILES_Y;tileY++){
                for(int tileX=0;tileX<MAX_MAP_TILES_X;tileX++){

                    endIndex=s.indexOf(",",startIndex);

                    deltaLength=endIndex-startIndex;
                    if(endIndex==-1 || deltaLength>9){// no nearby comma: value ends at the line end
                        endIndex=s.indexOf("\n",startIndex)-1;
                    }

                    // trim strips the line break left before each row's first value; a value
                    // outside -128 to 127 makes parseByte throw.
                    tile[i][tileY][tileX]=Byte.parseByte(s.substring(startIndex,endIndex).trim());

                    drawn[i][tileY][tileX]=false;
                    startIndex=endIndex+1;		// 1 is for comma.
                }
            }
        }

        startX=0;startY=0;
        maxX=MAX_MAP_TILES_X*TILE_WIDTH;
        maxY=MAX_MAP_TILES_Y*TILE_HEIGHT;
    }


    public void MoveMap(int dx) {
        startX=startX+dx;
    }

    public void DrawMap(PolygonSpriteBatch g, int startGX,int startGY,int layerID){
        int startIndexX=startX/TILE_WIDTH;
        int startIndexY=startY/TILE_HEIGHT;

        int deltaX=startX%TILE_WIDTH*(-1);

        // A non-zero offset adds one tile width to cover the partial column at the far edge: with
        // 32-pixel tiles, startX 70 and startGX 320, deltaX is -6 and endGX is 346, so gx runs -6,
        // 26, ... 314 and visits 11 columns starting at column 2.
        int endGX=startGX+deltaX+(deltaX==0 ? 0 : TILE_WIDTH);

        int deltaY=startY%TILE_HEIGHT*(-1);

        int endGY=startGY+deltaY+(deltaY==0 ? 0 : TILE_HEIGHT);

        int indexX,indexY=startIndexY;

        // Indices are not clamped, so the scroll and the startGX, startGY extent must keep the
        // walk inside the grid.
        for (int gy=deltaY; gy < endGY ; gy+=TILE_HEIGHT) {
            indexX=startX/TILE_WIDTH;
            for (int gx=deltaX; gx < endGX ; gx+=TILE_WIDTH) {

                if(!drawn[layerID][indexY][indexX]){

                    if(tile[layerID][indexY][indexX]>0){


                    }
                }
                indexX++;
            }
            indexY++;
        }

    }

    /**
     * Scans every cell of the layer row by row and returns the pixel top-left of the first one
     * equal to referenceType, or null if none is.
     */
    public Point getRequestedTile(int screenWidth,int screenHeight,int referenceType,int layerID){
        int crr_screenWidth=MAX_PIXELS_X;
        int crr_screenHeight=MAX_PIXELS_Y;

        int indexY=0,indexX;
        for (int gy=0; gy < crr_screenHeight  ; gy+=TILE_HEIGHT) {
            indexX=0;
            for (int gx=0; gx < crr_screenWidth ; gx+=TILE_WIDTH) {
                if(tile[layerID][indexY][indexX]== referenceType){
                    return new Point(gx, gy);
                }
                indexX++;
            }
            indexY++;
        }

        return null;
    }

    public TileSpriteInfo getTile(Point[] pointsToSearch,int layerID){
        for (int i = 0; i < pointsToSearch.length; i++) {
            TileSpriteInfo getTile = this.getTile((int)pointsToSearch[i].x, (int)pointsToSearch[i].y, layerID);
            if(getTile!=null){
                return getTile;
            }
        }
        return null;
    }

    public TileSpriteInfo getTile(int screenPointX,int screenPointY,int layerID){
        TileSpriteInfo info=null;

        if(screenPointY<0)
            return null;
        if(screenPointY >= TILE_HEIGHT*MAX_MAP_TILES_Y)
            return null;
        if(screenPointX<0)
            return null;
        if(screenPointX >= TILE_WIDTH*MAX_MAP_TILES_X)
            return null;

        // Cells holding 0 or a negative byte count as empty and give null, as do points outside
        // the map.
        if(tile[layerID][screenPointY/TILE_HEIGHT][screenPointX/TILE_WIDTH] >= 0x01){
            info=new TileSpriteInfo();
            info.tileID=tile[layerID][screenPointY/TILE_HEIGHT][screenPointX/TILE_WIDTH];
            // Snaps to the tile's top-left corner, then subtracts the scroll: with 32-pixel tiles,
            // x 70 and startX 10 give 64 - 10 = 54.
            info.position.x=screenPointX/TILE_WIDTH*TILE_WIDTH-startX;
            info.position.y=screenPointY/TILE_HEIGHT*TILE_HEIGHT-startY;
        }
        return info;
    }


    public void deallocate() {
        drawn=null;
        tile=null;
    }
    public static void _deallocateStatic() {
    }
}
