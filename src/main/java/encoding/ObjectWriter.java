/*
 * Both add overloads return an ObjectWriter, so calls can chain; the long overload takes numbers
 * without boxing.
 */
package encoding;

import java.io.IOException;

/** Writes named fields into the object that is open. */
public interface ObjectWriter {
    ObjectWriter add(FieldName name, Object value) throws IOException;

    ObjectWriter add(FieldName name, long value) throws IOException;
}
