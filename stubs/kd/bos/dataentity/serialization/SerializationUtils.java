/*
 * Stand-in of the low-code platform (host): a stored row is written as "entity:id" in Base64 and
 * read back from the in-memory store.
 */
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String serializeToBase64(Object value) {
        DynamicObject row = (DynamicObject)value;
        String text = row.getDataEntityType().getName() + ":" + row.getPkValue();
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static Object deSerializeFromBase64(String text) {
        String[] parts = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8).split(":", 2);
        return MemoryDB.load(parts[0], parts[1]);
    }
}
