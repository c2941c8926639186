package encoding;

/** Writes the whole value itself. */
public interface HierarchySerializer extends Serializer<ScalarWriter> {
}
