package kd.swc.hcdm.business.adjapprbill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;

/**
 * Builds the persons (hcdm_adjapprperson) of an approval bill from salary archives
 * (hcdm_adjfileinfo: salarystructure, stdscm, and per standard item in entryentity the current
 * grade, rank, amount, currency and frequency).
 */
public final class AdjPersonPackageHelper {
    private AdjPersonPackageHelper() {
    }

    /**
     * One person per archive, holding an entry for each header standard item (stditem) that the
     * archive's structure has. An entry starts with the defaults of the bill's detail fields, the
     * given preset values (by person entry field) and the archive's current salary of the item
     * as its previous salary. An archive without salary structure or scheme fails the whole call.
     */
    public static List<DynamicObject> setDecAdjApprEntryInfo(Map<Object, DynamicObject> fileObjMap,
        EntityType detailEntryType, IDataModel model, Map<String, Object> presetValues) {
        Object billId = model.getDataEntity().getPkValue();
        Set<Long> billItemIds = model.getDataEntity().getDynamicObjectCollection("stditem").stream()
            .map(link -> link.getLong("fbasedataid.id")).collect(Collectors.toSet());
        List<DynamicObject> persons = new ArrayList<>(fileObjMap.size());
        for (DynamicObject adjFile : fileObjMap.values()) {
            if (adjFile.getDynamicObject("salarystructure") == null || adjFile.getDynamicObject("stdscm") == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("档案%s未设置薪酬结构或标准薪酬方案。",
                    "AdjPersonPackageHelper_0", "swc-hcdm-business"), adjFile.getString("number")));
            }
            DynamicObject person = new DynamicObject(EntityMetadataCache.getDataEntityType("hcdm_adjapprperson"));
            person.set("adjapprbill", billId);
            person.set("adjfile", adjFile);
            person.set("salarystructure", adjFile.get("salarystructure"));
            person.set("stdscm", adjFile.get("stdscm"));
            for (Long itemId : structureItemIds(adjFile)) {
                if (!billItemIds.contains(itemId)) {
                    continue;
                }
                DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
                for (IDataEntityProperty prop : entry.getDataEntityType().getProperties()) {
                    IDataEntityProperty detailProp = detailEntryType.getProperty("dy_" + prop.getName());
                    if (detailProp instanceof DynamicProperty && ((DynamicProperty)detailProp).getDefaultValue() != null) {
                        entry.set(prop.getName(), ((DynamicProperty)detailProp).getDefaultValue());
                    }
                }
                presetValues.forEach(entry::set);
                entry.set("standarditem", scheme(adjFile, itemId, "standarditem"));
                DynamicObject standard = (DynamicObject)scheme(adjFile, itemId, "salarystandard");
                entry.set("salarystd", standard);
                entry.set("salargrel", standard == null ? null : relationJson(gradeRankRelation(standard, itemId)));
                DynamicObject current = findItemEntry(adjFile, itemId);
                if (current != null) {
                    entry.set("presalary", current.get("amount"));
                    entry.set("precurrency", current.get("currency"));
                    entry.set("currency", current.get("currency"));
                    entry.set("frequency", current.get("frequency"));
                }
            }
            persons.add(person);
        }
        return persons;
    }

    /** The standard's grades of the item with the ranks of each, in grade and rank order. */
    public static Map<Long, List<Long>> gradeRankRelation(DynamicObject standard, long itemId) {
        Map<Long, List<Long>> relation = new LinkedHashMap<>();
        for (DynamicObject line : amountLines(standard, itemId)) {
            List<Long> ranks = relation.computeIfAbsent(line.getLong("grade.id"), k -> new ArrayList<>());
            if (line.get("rank") != null) {
                ranks.add(line.getLong("rank.id"));
            }
        }
        return relation;
    }

    /** The relation as a row holds it (salargrel): JSON, or null when it names no grade. */
    public static String relationJson(Map<Long, List<Long>> relation) {
        return relation == null || relation.isEmpty() ? null : JSON.toJSONString(relation);
    }

    /** The standard's amount lines (stdamountentry) of the item, in grade and rank order. */
    public static List<DynamicObject> amountLines(DynamicObject standard, long itemId) {
        return standard.getDynamicObjectCollection("stdamountentry").stream()
            .filter(line -> line.getLong("standarditem.id") == itemId)
            .sorted(Comparator.comparingLong((DynamicObject line) -> line.getLong("grade.entryseq"))
                .thenComparingLong(line -> line.getLong("rank.entryseq")))
            .collect(Collectors.toList());
    }

    /** The archive's current salary entry of the standard item, or null. */
    public static DynamicObject findItemEntry(DynamicObject adjFile, long itemId) {
        return adjFile.getDynamicObjectCollection("entryentity").stream()
            .filter(line -> line.getLong("standarditem.id") == itemId).findFirst().orElse(null);
    }

    private static List<Long> structureItemIds(DynamicObject adjFile) {
        return DecAdjApprGridHelper.getAddAdjFileReturnData(Map.of(adjFile.getPkValue(), adjFile)).stream()
            .map(data -> data.getStandardItemId()).collect(Collectors.toList());
    }

    /** A field of the archive scheme's line for the archive's structure and the item. */
    private static Object scheme(DynamicObject adjFile, long itemId, String field) {
        return schemeLines(adjFile.getDynamicObject("stdscm"), adjFile.getLong("salarystructure.id"), itemId)
            .findFirst().map(line -> line.get(field)).orElse(null);
    }

    /** The scheme's lines (entryentity) for the structure and the item. */
    public static Stream<DynamicObject> schemeLines(DynamicObject scheme, long structureId, long itemId) {
        return scheme.getDynamicObjectCollection("entryentity").stream()
            .filter(line -> line.getLong("salstructurent.id") == structureId && line.getLong("standarditem.id") == itemId);
    }
}
