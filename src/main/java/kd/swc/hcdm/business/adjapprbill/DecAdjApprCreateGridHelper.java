package kd.swc.hcdm.business.adjapprbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.hr.hbp.common.util.DomainFactory;

/**
 * Builds the dynamic part of the approval bill's detail grid. Every field of the person type
 * (hcdm_adjapprperson, its header fields and its entryentity fields) becomes a detail property
 * "dy_" + field number; the field configuration (hcdm_adjfieldcfg) picks the grid's columns, in
 * its order, with their captions.
 */
public final class DecAdjApprCreateGridHelper {
    private static final String ENTRY_KEY = "adjapprdetailentry";

    private DecAdjApprCreateGridHelper() {
    }

    public static String buildKey(String fieldNumber) {
        return "dy_" + fieldNumber;
    }

    /** Registers the dynamic properties on the detail entry type; configured fields carry their captions. */
    public static void registerProp(EntityType entryType, Long adjFieldCfgId, DynamicObjectType personType) {
        Map<String, String> captions = new HashMap<>();
        configuredFields(adjFieldCfgId).forEach(field -> captions.put(field.getString("fieldnumber"), field.getString("name")));
        for (IDataEntityProperty prop : personFields(personType)) {
            String key = buildKey(prop.getName());
            DynamicProperty source = (DynamicProperty)prop;
            DynamicProperty copy = source instanceof MulBasedataProp
                ? new MulBasedataProp(key, ((BasedataProp)source).getBaseEntityId())
                : source instanceof BasedataProp ? new BasedataProp(key, ((BasedataProp)source).getBaseEntityId())
                : new DynamicProperty(key, source.getPropertyType(), source.getDefaultValue());
            copy.setDisplayName(new LocaleString(captions.getOrDefault(prop.getName(), prop.getName())));
            entryType.registerSimpleProperty(copy);
        }
    }

    /**
     * The detail entry's layout: the bill's own entry fields as hidden columns, then one column per
     * configured field that the person type has, hidden when the configuration hides it by default.
     */
    public static EntryAp createEntryAp(EntityMetadata billMetadata, Long adjFieldCfgId, DynamicObjectType personType) {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(ENTRY_KEY);
        JSONArray fields = billMetadata.getFields();
        for (int i = 0; i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            if (ENTRY_KEY.equals(field.getString("key"))) {
                JSONArray entryFields = field.getJSONArray("fields");
                for (int j = 0; j < entryFields.size(); j++) {
                    String key = entryFields.getJSONObject(j).getString("key");
                    entryAp.addColumn(column(key, key, entryFields.getJSONObject(j).getString("type"), true));
                }
            }
        }
        Map<String, IDataEntityProperty> personFields = new HashMap<>();
        personFields(personType).forEach(prop -> personFields.put(prop.getName(), prop));
        for (DynamicObject field : configuredFields(adjFieldCfgId)) {
            IDataEntityProperty prop = personFields.get(field.getString("fieldnumber"));
            if (prop != null) {
                String type = prop instanceof BasedataProp ? "basedata"
                    : ((DynamicProperty)prop).getPropertyType().getSimpleName().toLowerCase();
                entryAp.addColumn(column(buildKey(prop.getName()), field.getString("name"), type,
                    "1".equals(field.getString("defhidden"))));
            }
        }
        return entryAp;
    }

    private static Map<String, Object> column(String key, String caption, String type, boolean hidden) {
        Map<String, Object> column = new LinkedHashMap<>();
        column.put("key", key);
        column.put("caption", caption);
        column.put("type", type);
        column.put("hidden", hidden);
        return column;
    }

    /** The configuration's detail fields (hcdm_adjdetailfield), in its order; none without a configuration. */
    private static List<DynamicObject> configuredFields(Long adjFieldCfgId) {
        List<DynamicObject> fields = new ArrayList<>();
        DynamicObject cfg = adjFieldCfgId == null ? null
            : DomainFactory.getInstance(AdjApprovalApplicationService.class).getAdjFieldCfgById(adjFieldCfgId);
        if (cfg != null) {
            cfg.getDynamicObjectCollection("entryentity").stream().map(line -> line.getDynamicObject("adjdetailfield"))
                .filter(field -> field != null).forEach(fields::add);
        }
        return fields;
    }

    /** The person's header fields and its entryentity fields, without ids and entry sequence. */
    private static List<IDataEntityProperty> personFields(DynamicObjectType personType) {
        List<IDataEntityProperty> fields = new ArrayList<>();
        for (IDataEntityProperty prop : personType.getProperties()) {
            if (prop instanceof EntryProp) {
                ((EntryProp)prop).getItemType().getProperties().stream()
                    .filter(p -> !"id".equals(p.getName()) && !"seq".equals(p.getName())).forEach(fields::add);
            } else if (!"id".equals(prop.getName())) {
                fields.add(prop);
            }
        }
        return fields;
    }
}
