import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A named set of game resources (scripts, the sprite table, map records): a folder of the jar
 * named by the pack's path, each entry a file in it ("/co" + "/var.s" is "/co/var.s").
 */
public class ResourcePack {
    private final String path;

    public ResourcePack(String path) {
        this.path = path;
    }

    /** Entries are read when asked for, so there is nothing to read ahead. */
    public void load() {
    }

    /** The entry's bytes, or null when the pack has no such entry. */
    public byte[] getData(String name) {
        try {
            InputStream in = getClass().getResourceAsStream(path + name);
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The entry as UTF-8 text, or null when the pack has no such entry. */
    public String readText(String name) {
        byte[] data = getData(name);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The entry's length, or -1 when the pack has no such entry. */
    public int findText(String name) {
        byte[] data = getData(name);
        return data == null ? -1 : data.length;
    }
}
