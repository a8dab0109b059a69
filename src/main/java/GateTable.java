/** Actor's and Effect's name for the guard values. */
public class GateTable {
    public static final int[] values = GuardTable.values, checks = GuardTable.values;
}
