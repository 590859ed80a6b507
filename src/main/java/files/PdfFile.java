package files;

/**
 * A PDF found on storage: its file name and absolute path.
 */
public final class PdfFile {
    public final String name;
    public final String path;

    public PdfFile(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
