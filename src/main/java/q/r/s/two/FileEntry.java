/*
 * Carries one file's path, name, type, date, size, list index and thumbnail. Equality and hashing
 * use only index, so two entries with the same index are equal whatever their paths, and two null
 * indexes are equal too.
 */
package q.r.s.two;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.Objects;

public final class FileEntry {

    String path;
    String name;
    String type;
    Date date;
    long size;
    Integer index;
    Bitmap thumbnail;

    @Override
    public boolean equals(Object obj) {
        System.out.println("In equals");
        if (obj instanceof FileEntry) {
            FileEntry node = (FileEntry) obj;
            return Objects.equals(node.index, this.index);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(index);
    }
}
