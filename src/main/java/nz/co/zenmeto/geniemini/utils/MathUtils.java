/*
 * Static angle helpers that compare radian angles in rounded degrees, fold a radian angle into [0,
 * 2π), and choose the degree target reached by the shorter turn from a current angle; they share
 * no state.
 */
package nz.co.zenmeto.geniemini.utils;

public class MathUtils {
    public static final float ODD_DELTA_THETA = Double.valueOf(Math.PI).floatValue();
    public final static float FLOAT_PI = (float) Math.PI;
    public static final float FLOAT_2_PI = (float)(Math.PI * 2);

    public static boolean isThetasSameAngle(float theta, float thetaToCompare, float maxDifference) {

        int thetaDegrees = (int)Math.round(Math.toDegrees(theta));
        int otherThetaDegrees = (int)Math.round(Math.toDegrees(thetaToCompare));
        // Zero and negative degrees gain 360, so -90 becomes 270 and 0 becomes 360.
        thetaDegrees = Math.signum(thetaDegrees) > 0 ? thetaDegrees : 360 + thetaDegrees;
        otherThetaDegrees = Math.signum(otherThetaDegrees) > 0 ? otherThetaDegrees : 360 + otherThetaDegrees;

        // Example: -π/2 and 3π/2 both round to 270, so the difference is 0.
        int res = Math.abs(thetaDegrees - otherThetaDegrees) % 360;

        return res < maxDifference;
    }

    public static float getThetaAs0To2Pi(float theta) {

        double newTheta = theta;

        while(newTheta <= -2*Math.PI) {
            newTheta += 2*Math.PI;
        }

        while(newTheta >= 2*Math.PI) {
            newTheta -= 2*Math.PI;
        }

        // The loops leave a value in (-2π, 2π); adding 2π here maps -π/2 to 3π/2.
        if(newTheta < 0) {
            newTheta += 2*Math.PI;
        }

        return (float) newTheta;
    }

    public static int getClosestDegreesTo(int destAngleDegrees, int currentAngleDegrees) {

        int closestSingleRotation = 360;

        int destAngle = destAngleDegrees % closestSingleRotation;

        if(destAngle < 0) {
            destAngle += closestSingleRotation;
        }

        int currentAngle = currentAngleDegrees % closestSingleRotation;

        if(currentAngle < 0) {
            currentAngle += closestSingleRotation;
        }

        int distance_A = destAngle - currentAngle;
        int distance_B;


        // This is the same target one turn ahead and one turn behind; the one with the smaller
        // magnitude becomes distance_B.
        int distance_A_with_extra_rotation = (destAngle + closestSingleRotation) - currentAngle;
        int distance_B_with_extra_rotation = destAngle - (currentAngle + closestSingleRotation);

        if(Math.abs(distance_A_with_extra_rotation) < Math.abs(distance_B_with_extra_rotation)) {
            distance_B = distance_A_with_extra_rotation;
        } else {
            distance_B = distance_B_with_extra_rotation;
        }

        int result;
        // Example: dest 10 and current 350 give distance_A -340 and distance_B 20, so the result
        // is 370, a 20-degree forward turn.
        if (Math.abs(distance_A) < Math.abs(distance_B)) {
            result = currentAngleDegrees + distance_A;
        } else {
            result = currentAngle + distance_B;
        }
        return result;

    }
}
