// Stand-in for ActiveAndroid's TypeSerializer (library not served by any registry): converts a field
// type to a type SQLite stores and back.
package com.activeandroid.serializer;

public abstract class TypeSerializer {

    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
