/*
 * Mutable pair of integer coordinates, built from values or copied from another Point.
 */
package app.graphics;

/** Basically a Point */
public class Point {
    public int x = 0;
    public int y = 0;
    
    public Point(int _x, int _y) {
        x = _x;
        y = _y;
    }
    
    public Point(Point o) {
        x = o.x;
        y = o.y;
    }
}
