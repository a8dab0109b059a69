/** Integer helpers for Effect's aiming. */
public class MathUtil {
    /** Integer square root of n (n at least 1). */
    public static int root(int n) {
        int r = (int) Math.sqrt(n);
        while (r * r > n) r--;
        while ((r + 1) * (r + 1) <= n) r++;
        return r;
    }

    /** Scales a root down to a divisor that gives a few pixels a tick; never 0. */
    public static int divisor(int n) {
        return Math.max(1, n >> 4);
    }
}
