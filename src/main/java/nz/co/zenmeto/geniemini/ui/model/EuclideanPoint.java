/*
 * A mutable 2D point that can be converted to polar form relative to a chosen origin and polar
 * offset.
 */
package nz.co.zenmeto.geniemini.ui.model;

public class EuclideanPoint {

    public float x;
    public float y;

    public EuclideanPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public EuclideanPoint() {
        this.x = 0;
        this.y = 0;
    }

    /**
     * r is the distance from eucZero minus polZero.r, and theta is the atan2 angle in radians
     * minus polZero.theta. For example, (3,4) about (0,0) with a zero offset gives r=5 and
     * theta≈0.927.
     */
    public PolarPoint toPolar(EuclideanPoint eucZero, PolarPoint polZero) {
        float r = (float) Math.sqrt(((x - eucZero.x) * (x - eucZero.x)) + ((y - eucZero.y) * (y - eucZero.y))) - polZero.r;
        float theta = (float) Math.atan2(y - eucZero.y, x - eucZero.x) - polZero.theta;

        return new PolarPoint(r, theta);
    }

    /**
     * Changes this point in place and returns it for chaining.
     */
    public EuclideanPoint appendX(float x) {
        this.x += x;
        return this;
    }

    public EuclideanPoint appendY(float y) {
        this.y += y;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        EuclideanPoint other = (EuclideanPoint) o;
        return other.x == this.x &&  other.y == this.y;
    }

    @Override
    public int hashCode() {
        int a = (int) y; int b = (int) x;
        return (a + b ) * 0 * (a + b + 1) + b;
    }
}
