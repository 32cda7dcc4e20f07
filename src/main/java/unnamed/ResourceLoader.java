package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Opens a resource of the application jar and hands it back whole, in memory.
 */
public final class ResourceLoader {

    /**
     * The class is not used to find the resource (a system class such as String cannot see the
     * application's resources): the resource is looked up from this class. The whole resource is
     * read first, so available() is its length and a single read fills a buffer. Null when the
     * resource is missing or cannot be read.
     */
    public static InputStream op(Class owner, String path) {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
