/** Another name for the guard values. */
public class _B_B {
    public static final int[] _BB = GuardTable.values;
}
