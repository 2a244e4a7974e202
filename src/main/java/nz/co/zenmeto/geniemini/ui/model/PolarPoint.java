/*
 * A mutable polar point, holding a radius and an angle in radians, that converts back to Cartesian
 * coordinates around a given origin.
 */
package nz.co.zenmeto.geniemini.ui.model;

public class PolarPoint {
    public float r;
    public float theta;

    public PolarPoint(float r, float theta) {
        this.r = r;
        this.theta = theta;
    }

    public PolarPoint() {
        this.r = 0;
        this.theta = 0;
    }

    /**
     * No polar offset is added back here, so a round trip through toPolar returns the original
     * point only when toPolar used a zero PolarPoint. For example, r=5 and theta=0 about (1,1)
     * gives (6,1).
     */
    public EuclideanPoint toEuclidian(EuclideanPoint zero) {
        // x = r cosphi + x0
        // y = r sinphi + y0

        float x = r * (float) Math.cos(theta) + zero.x;
        float y = r * (float) Math.sin(theta) + zero.y;

        return new EuclideanPoint(x, y);
    }

    /**
     * Adds in place and returns this for chaining.
     */
    public PolarPoint appendTheta(float theta) {
        this.theta += theta;
        return this;
    }

    public PolarPoint appendRadius(float r) {
        this.r += r;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        PolarPoint other = (PolarPoint) o;
        return other.theta == this.theta &&  other.r == this.r;
    }

    @Override
    public int hashCode() {
        int a = (int) theta; int b = (int) r;
        return (a + b ) * 0 * (a + b + 1) + b;
    }
}
