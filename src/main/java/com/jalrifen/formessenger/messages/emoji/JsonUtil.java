/*
 * Converts lists of Integer and String values to and from a JSON array in which each element is a
 * one-entry object whose key names its type. toJson writes with android.util.JsonWriter and
 * fromJson reads back with JsonReader. Both use the type-name keys and the empty result set in the
 * static block, and both close their writer or reader in a finally block through closeQuietly. For
 * example, [5, "a"] becomes [{"int":5},{"String":"a"}], and parsing that string gives back an
 * Integer 5 and a String "a".
 */
package com.jalrifen.formessenger.messages.emoji;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class JsonUtil {

    private static final String TAG;

    private static final String intTypeName;

    private static final String stringTypeName;

    private static String emptyResult;
    public static final JsonUtil INSTANCE;

    public static String toJson(List<? extends Object> list) {
        List src = list;
        // An empty list returns emptyResult directly and no array is written.
        if (list.isEmpty()) {
            return emptyResult;
        } else {
            StringWriter sw = new StringWriter();
            JsonWriter writer = new JsonWriter(sw);

            String jsonResult;
            try {
                writer.beginArray();
                Iterator iterator = src.iterator();

                // Each element becomes a one-entry object keyed by its type name
                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    JsonWriter objectWriter = writer.beginObject();
                    // Elements that are neither Integer nor String still open and close an object,
                    // so they are written as {} and add nothing when read back.
                    if (element instanceof Integer) {
                        objectWriter.name(intTypeName).value((Number)element);
                    } else if (element instanceof String) {
                        objectWriter.name(stringTypeName).value((String)element);
                    }

                    objectWriter.endObject();
                }

                writer.endArray();
                jsonResult = sw.toString();
            } catch (IOException e) {
                return emptyResult;
            } finally {
                closeQuietly(writer);
            }

            return jsonResult;
        }
    }

    /**
     * Objects with several entries are accepted too: each known entry adds one value to the flat
     * result, in the order read.
     */
    public static List<Object> fromJson(String string) {
        ArrayList result = new ArrayList();
        JsonReader reader = new JsonReader(new StringReader(string));

        List parsed;
        try {
            reader.beginArray();

            while(reader.hasNext()) {
                reader.beginObject();

                while(reader.hasNext()) {
                    String name = reader.nextName();
                    Object value;
                    if (Intrinsics.areEqual(name, intTypeName)) {
                        // nextInt reads the number as an int, so values stored by toJson come back
                        // as Integer.
                        value = reader.nextInt();
                    } else {
                        if (!Intrinsics.areEqual(name, stringTypeName)) {
                            String tag = TAG;
                            String message = "Invalid name: " + name;
                            Log.w(tag, message);
                            // Unknown keys are logged and their values skipped, so the rest of the
                            // object can still be read.
                            reader.skipValue();
                            continue;
                        }

                        value = reader.nextString();
                    }

                    result.add(value);
                }

                reader.endObject();
            }

            reader.endArray();
            parsed = result;
        } catch (IOException e) {
            // An IOException while reading discards the values already collected and returns
            // Kotlin's shared read-only empty list.
            return (List) EmptyList.INSTANCE;
        } finally {
            closeQuietly(reader);
        }

        return parsed;
    }

    /**
     * Close failures are swallowed so they cannot replace the result or the exception of the
     * calling try block.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {

        }

    }

    private JsonUtil() {

    }

    static {
        JsonUtil instance = new JsonUtil();
        INSTANCE = instance;
        String simpleName = INSTANCE.getClass().getSimpleName();
        TAG = simpleName;
        // Integer.TYPE is the primitive int class, so its simple name is "int", while String.class
        // gives "String"; these are the keys used in both directions.
        simpleName = Integer.TYPE.getSimpleName();
        intTypeName = simpleName;
        simpleName = String.class.getSimpleName();
        stringTypeName = simpleName;
        emptyResult = "";
    }
}
