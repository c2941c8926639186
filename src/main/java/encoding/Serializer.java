/*
 * Generic in the writer type: ClassSerializer takes an ObjectWriter and HierarchySerializer a
 * ScalarWriter.
 */
package encoding;

import java.io.IOException;

/** Writes a value through the writer it is given. */
public interface Serializer<W> {
    void serialize(Object value, W writer) throws IOException;
}
