/*
 * Each value overload returns a ScalarWriter, so calls can chain.
 */
package encoding;

import java.io.IOException;

/** Writes one plain value. */
public interface ScalarWriter {
    ScalarWriter value(String value) throws IOException;

    ScalarWriter value(boolean value) throws IOException;
}
