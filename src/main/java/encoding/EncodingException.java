/*
 * An IOException subtype, so it passes through serialize's throws clause unchanged.
 */
package encoding;

import java.io.IOException;

/** A value that cannot be encoded. */
public final class EncodingException extends IOException {
    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
