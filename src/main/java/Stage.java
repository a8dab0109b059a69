/** One script variable: a name and its value. Index 2 of the table is the current map id. */
public class Stage {
    public String name;
    public int value;
}
