/*
 * Stand-in of the low-code platform (host): the model of a page. setValue turns ids into the
 * referenced rows of basedata fields and fires the plug-ins' propertyChanged unless the model is
 * between beginInit and endInit.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.MemoryDB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormDataModel extends AbstractFormDataModel {
    private MainEntityType type;
    private final List<AbstractFormPlugin> plugins;
    private DynamicObject dataEntity;
    private int initDepth;
    private Consumer<String> changeLog = line -> { };
    private final Set<String> changed = new LinkedHashSet<>();

    public FormDataModel(MainEntityType type, List<AbstractFormPlugin> plugins) {
        this.type = type;
        this.plugins = plugins;
        this.dataEntity = new DynamicObject(type);
    }

    /** Where the values set outside beginInit/endInit are reported (the host prints them). */
    public void setChangeLog(Consumer<String> changeLog) {
        this.changeLog = changeLog;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public void setDataEntityType(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** A header field, an entry (its EntryProp) or a field of an entry. */
    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** The stored rows of the type's entity by the given ids, in their order, keyed by their pk; missing ids are left out. */
    @Override
    public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType refType, Object[] ids) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (Object id : ids) {
            DynamicObject row = MemoryDB.load(refType, id);
            if (row != null) {
                rows.put(row.getPkValue(), row);
            }
        }
        return rows;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        return rowOf(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = rowOf(key, row);
        IDataEntityProperty prop = target.getDataEntityType().getProperty(key);
        Object newValue = toValue(prop, value);
        Object old = target.get(key);
        target.set(key, newValue);
        if (initDepth == 0 && prop != null && !Objects.equals(plain(old), plain(newValue))) {
            changed.add(key);
            changeLog.accept("value " + key + (target == dataEntity ? "" : "[" + row + "]") + "=" + text(newValue));
            PropertyChangedArgs args = new PropertyChangedArgs(prop,
                new ChangeData[] {new ChangeData(row, target, old, newValue)});
            for (AbstractFormPlugin plugin : plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    /** The header, or the row of the entry that holds the field. */
    private DynamicObject rowOf(String key, int row) {
        if (type.getProperty(key) == null) {
            for (IDataEntityProperty prop : type.getProperties()) {
                if (prop instanceof EntryProp && ((EntryProp)prop).getItemType().getProperty(key) != null) {
                    return dataEntity.getDynamicObjectCollection(prop.getName()).get(row);
                }
            }
        }
        return dataEntity;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject)value).getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            return String.valueOf(((DynamicObjectCollection)value).stream().map(link -> link.get("fbasedataid_id")).toList());
        }
        return String.valueOf(value);
    }

    private static Object toValue(IDataEntityProperty prop, Object value) {
        if (prop instanceof MulBasedataProp && value instanceof Collection) {
            DynamicObjectCollection col = new DynamicObjectCollection();
            for (Object id : (Collection<?>)value) {
                DynamicObject link = new DynamicObject(new DynamicObjectType(prop.getName()));
                link.set("fbasedataid", MemoryDB.load(((MulBasedataProp)prop).getBaseEntityId(), id));
                link.set("fbasedataid_id", id);
                col.add(link);
            }
            return col;
        }
        if (prop instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            return MemoryDB.load(((BasedataProp)prop).getBaseEntityId(), value);
        }
        if (prop instanceof DynamicProperty && value instanceof Number) {
            // numbers as the field's type (the host parses them as Integer or Double)
            Class<?> cls = ((DynamicProperty)prop).getPropertyType();
            return cls == BigDecimal.class ? new BigDecimal(value.toString())
                : cls == Long.class ? Long.valueOf(((Number)value).longValue()) : value;
        }
        return value;
    }

    /** A referenced row counts by its id, so setting the same row again is no change. */
    private static Object plain(Object value) {
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject)value).getPkValue()) : value;
    }

    /**
     * This stub ignores includeEntry and hands back the same object as getDataEntity(), whereas
     * the platform's getDataEntity(true) makes sure the entry rows are loaded too.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew().set("seq", (long)rows.size());
        markChanged(entryKey);
        return rows.size() - 1;
    }

    /** Deletes one row, numbers the rest again and tells the plug-ins (afterDeleteRow). */
    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.remove(row);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", (long)(i + 1));
        }
        markChanged(entryKey);
        AfterDeleteRowEventArgs args = new AfterDeleteRowEventArgs((EntryProp)type.getProperty(entryKey), new int[] {row});
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDeleteRow(args);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        markChanged(entryKey);
    }

    /**
     * An empty body in this stub: the rows are not written to any cache, unlike the platform,
     * which refreshes the entry's cached data from them.
     */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    private void markChanged(String key) {
        if (initDepth == 0) {
            changed.add(key);
        }
    }

    @Override
    public boolean getDataChanged() {
        return !changed.isEmpty();
    }

    @Override
    public String getChangeDesc() {
        return changed.isEmpty() ? "" : "changed: " + String.join(", ", changed);
    }

    @Override
    public void acceptChanges() {
        changed.clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }
}
