/** Another name for the guard values. */
public class CheckTable {
    public static final int[] values = GuardTable.values;
}
