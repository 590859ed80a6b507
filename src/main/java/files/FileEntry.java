package files;

import java.io.Serializable;

/**
 * An image file: its absolute path and its file name. Saved state keeps lists of these, so
 * entries equal by path and name (a restored selection matches the restored pages).
 */
public class FileEntry implements Serializable {
    public final String path;
    public final String name;

    public FileEntry(String path, String name) {
        this.path = path;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileEntry && path.equals(((FileEntry) o).path) && name.equals(((FileEntry) o).name);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
