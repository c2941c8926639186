/*
 * Carries a field's name as the first argument of ObjectWriter.add.
 */
package encoding;

/** The name a field is written under. */
public final class FieldName {
    public final String name;

    public FieldName(String name) {
        this.name = name;
    }
}
