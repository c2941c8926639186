package encoding;

/** Writes an object's fields; the caller opens and closes the object around them. */
public interface ClassSerializer extends Serializer<ObjectWriter> {
}
