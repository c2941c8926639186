/*
 * Serializes an arbitrary Java object graph into JSON on an Android JsonWriter wrapped around the
 * given BufferedWriter. writeValue picks an encoding by runtime type and recurses into arrays,
 * collections and maps. For other classes it hands itself to a serializer looked up by exact
 * class, and that serializer calls back through add and value to emit fields. writeNamedValue
 * writes one object member and applies the serializeNulls switch, so the switch governs both
 * serializer fields and map entries. Every write goes straight to the stream, so callers must keep
 * JsonWriter's begin/name/value/end nesting order.
 */
package app.json;

import encoding.HierarchySerializer;
import encoding.ScalarWriter;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonValueWriter implements encoding.ObjectWriter, ScalarWriter {
   /**
    * When false, a member whose value is null is left out entirely; when true it is written as
    * name: null. Null array and collection elements are written as null either way.
    */
   public final boolean serializeNulls;
   public final JsonWriter writer;
   /**
    * Maps an exact runtime class to a serializer whose fields are written inside braces opened
    * here; subclasses of a registered class do not match.
    */
   public final Map serializersByClass;
   /**
    * Consulted only when serializersByClass has no entry; these serializers get no surrounding
    * braces and must write their whole value themselves.
    */
   public final Map hierarchySerializers;
   /**
    * Last resort for non-enum objects with no registered serializer; its output is wrapped in
    * braces like serializersByClass output.
    */
   public final encoding.ClassSerializer reflectiveSerializer;
   public final boolean active = true;

   public JsonValueWriter(BufferedWriter output, HashMap serializersByClass, HashMap hierarchySerializers, FallbackSerializer reflectiveSerializer, boolean serializeNulls) {
      this.writer = new JsonWriter(output);
      this.serializersByClass = serializersByClass;
      this.hierarchySerializers = hierarchySerializers;
      this.reflectiveSerializer = reflectiveSerializer;
      this.serializeNulls = serializeNulls;
   }

   @Override
   public final encoding.ObjectWriter add(encoding.FieldName name, Object value) throws IOException {
      return this.writeNamedValue(value, name.name);
   }

   /**
    * The order of checks matters: null, Number, arrays, Collection and Map are recognised before
    * any serializer lookup, so a serializer registered for, say, ArrayList is never reached.
    * Example: a List holding Integer 1 and null becomes [1,null].
    */
   public final JsonValueWriter writeValue(Object object) throws IOException {
      if (object == null) {
         this.writer.nullValue();
         return this;
      } else if (object instanceof Number) {
         this.writer.value((Number)object);
         return this;
      } else if (object.getClass().isArray()) {
         if (object instanceof byte[]) {
            byte[] bytes = (byte[])object;
            this.checkActive();
            // Byte arrays become one Base64 string instead of a number array, and flag 2 is
            // NO_WRAP, so no line breaks appear. For bytes 1, 2, 3 the output is "AQID".
            this.writer.value(Base64.encodeToString(bytes, 2));
            return this;
         } else {
            this.writer.beginArray();
            if (object instanceof int[]) {
               int[] ints = (int[])object;
               int length = ints.length;
               int i = 0;

               while(i < length) {
                  int item = ints[i];
                  // Widened to long because JsonWriter has no int overload.
                  this.writer.value((long)item);
                  ++i;
               }
            } else if (object instanceof long[]) {
               long[] longs = (long[])object;
               int length = longs.length;
               int i = 0;

               while(i < length) {
                  long item = longs[i];
                  this.checkActive();
                  this.writer.value(item);
                  ++i;
               }
            } else if (object instanceof double[]) {
               double[] doubles = (double[])object;
               int length = doubles.length;
               int i = 0;

               while(i < length) {
                  double item = doubles[i];
                  this.writer.value(item);
                  ++i;
               }
            } else if (object instanceof boolean[]) {
               boolean[] booleans = (boolean[])object;
               int length = booleans.length;
               int i = 0;

               while(i < length) {
                  boolean item = booleans[i];
                  this.writer.value(item);
                  ++i;
               }
            } else if (object instanceof Number[]) {
               Number[] numbers = (Number[])object;
               int length = numbers.length;
               int i = 0;

               while(i < length) {
                  Number item = numbers[i];
                  // Elements go back through writeValue, so a null entry becomes JSON null.
                  this.writeValue(item);
                  ++i;
               }
            } else {
               // Reference-type arrays such as String[] or nested arrays are encoded element by
               // element.
               Object[] objects = (Object[])object;
               int length = objects.length;
               int i = 0;

               while(i < length) {
                  Object item = objects[i];
                  this.writeValue(item);
                  ++i;
               }
            }

            this.writer.endArray();
            return this;
         }
      } else if (object instanceof Collection) {
         Collection collection = (Collection)object;
         this.writer.beginArray();
         Iterator iterator = collection.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            this.writeValue(item);
         }

         this.writer.endArray();
         return this;
      } else if (object instanceof Map) {
         Map map = (Map)object;
         this.writer.beginObject();
         Iterator iterator = map.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();

            Object key = entry.getKey();

            // Keys must be Strings; a non-String key turns the cast's ClassCastException into an
            // EncodingException naming the key and its class. Values go through writeNamedValue,
            // so with serializeNulls false an entry "a" -> null is dropped and that map is written
            // as {}.
            try {
               String keyName = (String)key;
               this.writeNamedValue(entry.getValue(), keyName);
            } catch (ClassCastException exception) {
               String message = String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass());
               throw new encoding.EncodingException(message, exception);
            }
         }

         this.writer.endObject();
         return this;
      } else {
         encoding.Serializer serializer = (encoding.ClassSerializer) this.serializersByClass.get(object.getClass());
         if (serializer != null) {
            this.writer.beginObject();
            serializer.serialize(object, this);
            this.writer.endObject();
            return this;
         } else {
            encoding.Serializer hierarchySerializer = (HierarchySerializer) this.hierarchySerializers.get(object.getClass());
            if (hierarchySerializer != null) {
               hierarchySerializer.serialize(object, this);
               return this;
            } else if (object instanceof Enum) {
               // Enums with no registered serializer are written as their constant name, not their
               // ordinal.
               String enumName = ((Enum)object).name();
               this.checkActive();
               this.writer.value(enumName);
               return this;
            } else {
               this.writer.beginObject();
               this.reflectiveSerializer.serialize(object, this);
               this.writer.endObject();
               return this;
            }
         }
      }
   }

   /**
    * Writes one object member. With serializeNulls false a null value writes nothing, not even the
    * name, so serializers can pass optional fields unconditionally.
    */
   public final JsonValueWriter writeNamedValue(Object object, String name) throws IOException {
      if (!this.serializeNulls) {
         if (object == null) {
            return this;
         } else {
            this.checkActive();
            this.writer.name(name);
            this.writeValue(object);
            return this;
         }
      } else {
         this.checkActive();
         this.writer.name(name);
         if (object == null) {
            this.writer.nullValue();
            return this;
         } else {
            this.writeValue(object);
            return this;
         }
      }
   }

   @Override
   public final ScalarWriter value(String value) throws IOException {
      this.checkActive();
      this.writer.value(value);
      return this;
   }

   @Override
   public final encoding.ObjectWriter add(encoding.FieldName name, long value) throws IOException {
      // Primitive overload: there is no null case, so the name and number are written regardless
      // of serializeNulls.
      String name_ = name.name;
      this.checkActive();
      JsonWriter writer = this.writer;
      writer.name(name_);
      this.checkActive();
      writer.value(value);
      return this;
   }

   @Override
   public final ScalarWriter value(boolean value) throws IOException {
      this.checkActive();
      this.writer.value(value);
      return this;
   }

   /**
    * Runs before writes and throws IllegalStateException whenever active is false.
    */
   public final void checkActive() {
      if (!this.active)
         throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
   }
}
