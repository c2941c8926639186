/*
 * Serializes any object by reflection, passing each qualifying field's name and boxed current
 * value to ObjectWriter.add.
 */
package app.json;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import encoding.ClassSerializer;
import encoding.FieldName;
import encoding.ObjectWriter;

/** Writes an object's instance fields, its superclasses' included, by reflection. */
public final class FallbackSerializer implements ClassSerializer {

    @Override
    public void serialize(Object value, ObjectWriter writer) throws IOException {
        // Subclass fields are written before superclass fields, and a field hidden by a same-named
        // subclass field is written twice.
        for (Class<?> type = value.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped along with static and transient ones.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    writer.add(new FieldName(field.getName()), field.get(value));
                } catch (IllegalAccessException e) {
                    // The exception is wrapped so callers only handle IOException, the one
                    // exception serialize declares.
                    throw new IOException(e);
                }
            }
        }
    }
}
