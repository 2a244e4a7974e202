package nz.co.zenmeto.geniemini.utils;

public class ModuloUtils {

    public final static int DOUBLE_PI_DEGREES = 360;

    /**
     * Offers from and from shifted by one modulo, and returns whichever is nearer to `to`. Ties
     * pick the larger value. With modulo 360, to 350 and from -10 give 350.
     */
    public static int getClosestByModulo(int to, int from, int modulo) {

        int from_plus = Math.signum(from) >= 0 ? from : from + modulo;
        int from_minus = Math.signum(from) < 0 ? from : from - modulo;

        int plus_diff = Math.abs(from_plus - to);
        int minus_diff = Math.abs(from_minus - to);

        return plus_diff <= minus_diff ? from_plus : from_minus;
    }


    public static boolean equalsByModulo(int a, int b, int modulo, double epsilon) {
        // Zero and negatives gain one modulo, so 0 equals modulo and, with modulo 360, -10 equals
        // 350. No further wrapping is done.
        int a_plus = Math.signum(a) <= 0 ? a + modulo : a;
        int b_plus = Math.signum(b) <= 0 ? b + modulo : b;

        return Math.abs(a_plus - b_plus) < epsilon;
    }

    /**
     * Returns if two integers are at the same degrees position.
     * i.e. 360 and 720 would be equal because they represent the same position.
     * @param a The first integer
     * @param b The second integer
     * @return  if the two integers are at the same degrees position.
     */
    public static boolean equalsAtDegreesPosition(int a, int b) {
        // Java's % keeps the sign of the dividend, so negative remainders get one turn added and
        // -90 matches 270.
        int modA = a % DOUBLE_PI_DEGREES;
        int modB = b % DOUBLE_PI_DEGREES;

        modA = modA < 0 ? modA + DOUBLE_PI_DEGREES : modA;
        modB = modB < 0 ? modB + DOUBLE_PI_DEGREES : modB;

        return modA == modB;
    }
}
