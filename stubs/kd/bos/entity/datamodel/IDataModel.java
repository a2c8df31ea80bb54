/* Stand-in of the low-code platform (host): the data of a form page. */
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    Object getValue(String key);

    void setValue(String key, Object value);

    Object getValue(String key, int row);

    void setValue(String key, Object value, int row);

    void beginInit();

    void endInit();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int createNewEntryRow(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryData(String entryKey);

    void updateEntryCache(DynamicObjectCollection rows);

    boolean getDataChanged();

    String getChangeDesc();

    void acceptChanges();

    IDataEntityProperty getProperty(String key);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] ids);

    void setDataEntityType(MainEntityType type);
}
