/*
 * Stand-in of the low-code platform (host): reads the runtime metadata that ships with the module
 * as src/main/resources/metadata/NUMBER.json. The id of a metadata is its number here.
 */
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;

import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        try (InputStream in = MetadataDao.class.getResourceAsStream("/metadata/" + id + ".json")) {
            if (in == null) {
                return null;
            }
            return new EntityMetadata(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
