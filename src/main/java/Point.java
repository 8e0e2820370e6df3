/**
 * Mutable integer coordinate pair compared by value; hashCode adds x shifted left 8 bits to y, so
 * (1,2) hashes to 258, and setPosition moves it in place.
 */
final class Point {

    public int x;
    public int y;

    public Point() {
        this(0, 0);
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(final Object o) {
        if (o instanceof Point) {
            final Point point = (Point) o;
            return point.x == x && point.y == y;
        } else {
            return false;
        }
    }

    public final int hashCode() {
        return (x << 8) + y;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
