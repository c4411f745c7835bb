package com.taltavik.Pathfinding;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.PriorityQueue;

/**
 * A* graph search algorithm.
 */
public class AStarV2 {
    /**
     * The priority queue of nodes whose neighbors have not been checked and
     * thus still need to be checked.
     */
    private PriorityQueue<NodeV2> frontier = new PriorityQueue<NodeV2>();

    /**
     * The path to the goal node.
     */
    private ArrayList<NodeV2> path = new ArrayList<NodeV2>();

    /**
     * The score of the cheapest path from start to n currently known.
     */
    private DictionaryKeyValue<NodeV2, Float> costSoFar = new DictionaryKeyValue<NodeV2, Float>();

    /**
     * Maps a node to the node before it in the path.
     */
    private DictionaryKeyValue<NodeV2, NodeV2> cameFrom = new DictionaryKeyValue<NodeV2, NodeV2>();

    /**
     * The cells of the grid, stored row by row in a one-dimensional array.
     */
    public NodeV2[] gridCells;

    /**
     * The width of the graph.
     */
    private int numberOfCellsX;

    /**
     * The height of the graph.
     */
    private int numberOfCellsY;
    private DecorationPolygonMoving decorationPolygonWithPath;

    /**
     * Creates a new A* graph search instance over the supplied grid points.
     *
     * @param grid                      The transformed positions of the grid cells.
     * @param gridTemp                  The untransformed positions of the grid cells.
     * @param intValue                  The number of cells along x.
     * @param intValue2                 The number of cells along y.
     * @param decorationPolygonWithPath The decoration whose discarded cells are not walkable.
     */
    public AStarV2(Point[] grid, Point[] gridTemp, int intValue, int intValue2, DecorationPolygonMoving decorationPolygonWithPath) {
        // gridTemp needs at least grid.length entries. Index i becomes the cell id, so both arrays
        // are in row-major order.
        this.gridCells = new NodeV2[grid.length];
        for (int i = 0; i < grid.length; i++) {
            this.gridCells[i] = new NodeV2(grid[i].x, grid[i].y, i);
            this.gridCells[i].xWithoutTransform = (int) gridTemp[i].x;
            this.gridCells[i].yWithoutTransform = (int) gridTemp[i].y;

        }
        // numberOfCellsX is the row stride: the cells above and below an id are id minus and plus
        // this value.
        this.numberOfCellsX = intValue;
        this.numberOfCellsY = intValue2;
        this.decorationPolygonWithPath = decorationPolygonWithPath;


    }

    /**
     * Finds a path from start to goal and writes it into result, start first; result is cleared
     * first. Nodes are compared by identity, so start and goal must be elements of gridCells. If
     * goal is never reached it has no predecessor, so result is just start followed by goal.
     */
    public ArrayList<NodeV2> getPath(ArrayList<NodeV2> result, NodeV2 start, NodeV2 goal) {
        // Priority and direction live on the shared nodes and are reset before each search. The
        // reset also gives start a non-null priority, which compareTo unboxes.
        for (NodeV2 v : gridCells) {
            v.priority = 0.0f;
            v.direction = 0;
        }
        frontier.clear();
        frontier.add(start);
        cameFrom.clear();
        costSoFar.clear();


        // Since the start node has no preceding node, assign it a null.
        cameFrom.put(start, null);
        costSoFar.put(start, (float) 0);

        // Start off with the first node. Then keep searching until the goal is
        // reached or no nodes are left to search.

        while (frontier.isEmpty() == false) {
            NodeV2 current = frontier.poll();

            // The search stops when goal is polled, not when it is first added, so its recorded
            // cost is final.
            if (current == goal) {
                break;
            }
            // Discarded cells are dropped except the goal, so a goal inside a discarded area is
            // still reachable.
            ArrayList<NodeV2> neighbours = generateNeightbours(current);
            neighbours = this.removeBadNeighbours(neighbours, decorationPolygonWithPath, goal);
            for (int i = 0; i < neighbours.getLength(); i++) {
                NodeV2 next = neighbours.elementAt(i);
                float value = getCostBetween(current, next, goal);
                float newCost = costSoFar.get(current) + value;
                // A cheaper route takes the node out of the queue and adds it again, so it is
                // reordered under its new priority.
                if (costSoFar.get(next) == null || newCost < costSoFar.get(next)) {
                    frontier.remove(next);

                    costSoFar.put(next, newCost);
                    int heurisitc = heurisitc(goal, next);
                    // This must come before directionHeuristic, which reads next.direction.
                    next.direction = getDirection(current, next);
                    float newPriority;
                    // Priority is cost plus a truncated distance plus a turn penalty. For example,
                    // cost 3, heuristic 2 and a turn give 3 + 2 + 2 = 7.
                    newPriority = newCost + heurisitc + directionHeuristic(start, current, next);
                    next.priority = newPriority;
                    frontier.add(next);
                    cameFrom.put(next, current);
                }
            }
        }

        path.removeAllElements();
        result.removeAllElements();
        // Walks predecessors back from goal and stops at start or at a node with no recorded
        // predecessor.
        while (goal != start && goal != null) {
            path.addElement(goal);
            goal = cameFrom.get(goal);
        }
        path.addElement(start);

        // path runs from goal to start; reversing it gives result in start-to-goal order.
        for (int i = path.size() - 1; i >= 0; i--) {
            result.addElement(path.elementAt(i));
        }

        return result;
    }

    /**
     * Turn penalty: 0.5 for any step out of start, 0 when the direction is unchanged, 2 when it
     * changes.
     */
    private float directionHeuristic(NodeV2 start, NodeV2 current, NodeV2 next) {

        int currentDir = next.direction;
        int prevDir = current.direction;
        if (current == start) return 0.5f;
        if (currentDir == prevDir) return 0.0f;
        else
            return 2.0f;
    }

    /**
     * The two comparisons together mean equal untransformed x. Any step with a change in x counts
     * as horizontal.
     */
    private int getDirection(NodeV2 current, NodeV2 next) {
        if (next.getX_undoTransform() <= current.getX_undoTransform() && next.getX_undoTransform() >= current.getX_undoTransform())
            return NodeV2.DIR_VERT;
        else return NodeV2.DIR_HOR;
    }

    /**
     * Estimates the cost between two nodes.
     *
     * @param start The node towards which the cost is being estimated.
     * @param next  The node from which the cost is being estimated.
     * @return The untransformed Manhattan distance between the nodes, divided by 200.
     */
    private int heurisitc(NodeV2 start, NodeV2 next) {
        // Each axis is divided separately with integer truncation. For example, dx 450 and dy 150
        // give 2 + 0 = 2.
        return (Math.abs(start.getX_undoTransform() - next.getX_undoTransform()) / 200) + (Math.abs(start.getY_undoTransform() - next.getY_undoTransform()) / 200);
    }

    /**
     * A penalty of 5 makes a diagonal step beside a discarded cell costly rather than forbidden.
     * The goal never counts as blocking.
     */
    private float getCostBetween(NodeV2 current, NodeV2 neighbour, NodeV2 goal) {
        //Check if a diagonal move passes a blocked cell. If it does, return 5.0, else sqrt(2); straight moves cost 1.0
        if (current.getX_undoTransform() == neighbour.getX_undoTransform() || current.getY_undoTransform() == neighbour.getY_undoTransform()) { //simple ones, no checking required !
            return 1.0f;
        } else {
            if (neighbour.getY_undoTransform() > current.getY_undoTransform()) {
                NodeV2 bottom = geneareteNeighbourforDir(neighbour, 0, 1);
                if (bottom != null && decorationPolygonWithPath.discarded[bottom.id] && bottom != goal) {
                    return 5.0f;
                }
                if (neighbour.getX_undoTransform() < current.getX_undoTransform()) {
                    NodeV2 right = geneareteNeighbourforDir(neighbour, 1, 0);
                    if (right != null && decorationPolygonWithPath.discarded[right.id] && right != goal) {
                        return 5.0f;
                    }
                }
                if (neighbour.getX_undoTransform() > current.getX_undoTransform()) {
                    NodeV2 left = geneareteNeighbourforDir(neighbour, -1, 0);
                    if (left != null && decorationPolygonWithPath.discarded[left.id] && left != goal) {
                        return 5.0f;
                    }
                }
            }
            if (neighbour.getY_undoTransform() < current.getY_undoTransform()) {
                NodeV2 top = geneareteNeighbourforDir(neighbour, 0, -1);
                if (top != null && decorationPolygonWithPath.discarded[top.id] && top != goal) {
                    return 5.0f;
                }
                if (neighbour.getX_undoTransform() < current.getX_undoTransform()) {
                    NodeV2 right = geneareteNeighbourforDir(neighbour, 1, 0);
                    if (right != null && decorationPolygonWithPath.discarded[right.id] && right != goal) {
                        return 5.0f;
                    }
                }
                if (neighbour.getX_undoTransform() > current.getX_undoTransform()) {
                    NodeV2 left = geneareteNeighbourforDir(neighbour, -1, 0);
                    if (left != null && decorationPolygonWithPath.discarded[left.id] && left != goal) {
                        return 5.0f;
                    }
                }
            }
            // About 1.414, so a diagonal step is still cheaper than two straight steps of 1.
            return (float) (1 * Math.sqrt(2));
        }
    }

    /**
     * Returns a new list and leaves the input unchanged.
     */
    public ArrayList<NodeV2> removeBadNeighbours(ArrayList<NodeV2> neighbours, DecorationPolygonMoving decorationPolygonWithPath, NodeV2 goal) {
        ArrayList<NodeV2> result = new ArrayList<>();
        for (int i = 0; i < neighbours.size(); i++) {
            NodeV2 current = neighbours.elementAt(i);
            if (decorationPolygonWithPath.discarded[current.id] == false || current == goal) {
                result.addElement(current);
            }
        }
        return result;
    }

    /**
     * Only the four orthogonal cells are added. For example, with 10 cells per row, id 15 gives up
     * 5, down 25, left 14 and right 16.
     */
    public ArrayList<NodeV2> generateNeightbours(NodeV2 current) {
        ArrayList<NodeV2> neighbours = new ArrayList<>();
        int id = current.id;
        int right = id + 1;
        int left = id - 1;
        int up = id - numberOfCellsX;
        int down = id + numberOfCellsX;

        int rightUp = up + 1;
        int rightDown = down + 1;
        int leftUp = up - 1;
        int leftDown = down - 1;

        // The same-row test rejects id + 1 when id ends its row, so a step cannot wrap to the next
        // row.
        if (right < gridCells.length && gridCells[right].getY_undoTransform() == gridCells[id].getY_undoTransform())
            neighbours.addElement(gridCells[right]);
        if (rightUp > 0 && rightUp < gridCells.length && up >= 0) {
            gridCells[rightUp].getY_undoTransform();
            gridCells[up].getY_undoTransform();
        }
        // Up and down are checked only against the array bounds.
        if (up >= 0)
            neighbours.addElement(gridCells[up]);
        if (leftUp >= 0 && leftUp < gridCells.length) {
            gridCells[leftUp].getY_undoTransform();
            gridCells[up].getY_undoTransform();
        }
        if (left >= 0 && gridCells[left].getY_undoTransform() == gridCells[id].getY_undoTransform())
            neighbours.addElement(gridCells[left]);
        if (leftDown >= 0 && leftDown < gridCells.length && down < gridCells.length) {
            gridCells[leftDown].getY_undoTransform();
            gridCells[down].getY_undoTransform();
        }
        if (down < gridCells.length) {
            neighbours.addElement(gridCells[down]);
        }
        if (rightDown >= 0 && rightDown < gridCells.length && down < gridCells.length) {
            gridCells[down].getY_undoTransform();
            gridCells[rightDown].getY_undoTransform();
        }
        return neighbours;
    }

    public NodeV2 geneareteNeighbourforDir(NodeV2 current, int xOff, int yOff) {
        int id = current.id;
        int right = id + 1;
        int up = id - numberOfCellsX;
        int left = id - 1;
        int down = id + numberOfCellsX;

        if (xOff == 1 && yOff == 0 && right < gridCells.length && gridCells[right].getY_undoTransform() == gridCells[id].getY_undoTransform()) {
            return gridCells[right];
        }
        if (xOff == -1 && yOff == 0 && left >= 0 && gridCells[left].getY_undoTransform() == gridCells[id].getY_undoTransform()) {
            return gridCells[left];
        }
        if (xOff == 0 && yOff == 1 && up > 0) {
            return gridCells[up];
        }
        if (xOff == 0 && yOff == -1 && (down < gridCells.length)) {
            return gridCells[down];
        }
        return null;
    }

    /**
     * Sums straight-line distances between consecutive nodes in transformed coordinates. The
     * result is 0 for an empty or one-node list.
     */
    public float getDistance(ArrayList<NodeV2> result2) {
        float d = 0;
        for (int i = 0; i < result2.size() - 1; i++) {
            NodeV2 a = result2.elementAt(i);
            NodeV2 b = result2.elementAt(i + 1);
            d += Utility.getDistanceBetweenTwoPoints(a.getX(), a.getY(), b.getX(), b.getY());
        }
        return d;
    }
}
