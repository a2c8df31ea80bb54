package kd.swc.hcdm.business.adjapprbill;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Data of the approval bill's detail grid. The grid's rows are the stored persons
 * (hcdm_adjapprperson: adjapprbill, adjfile, salarystructure, stdscm), one row per entry of a
 * person (entryentity: one standard item each).
 */
public final class DecAdjApprGridHelper {
    private static final String PERSON_ENTITY = "hcdm_adjapprperson";

    private DecAdjApprGridHelper() {
    }

    /** The attribution type code of the bill's adjustment reason, or null without a reason. */
    public static String getAttributionType(IDataModel model) {
        return model.getDataEntity().getString("salaryadjrsn.attributiontype");
    }

    /** The stored persons of the given bills, and of the given archives when they are set. */
    public static DynamicObject[] getAdjApprPersonData(String fields, AdjApprPerQueryParam param) {
        QFilter filter = new QFilter("adjapprbill", "in", param.getAdjApprBillIds());
        if (param.getAdjFileIds() != null) {
            filter.and(new QFilter("adjfile", "in", param.getAdjFileIds()));
        }
        return new SWCDataServiceHelper(PERSON_ENTITY).query(fields, new QFilter[] {filter});
    }

    /** The number of persons stored for the bill. */
    public static int getAdjApprPersonCount(Long adjApprBillId) {
        AdjApprPerQueryParam param = new AdjApprPerQueryParam();
        param.setAdjApprBillIds(List.of(adjApprBillId));
        return getAdjApprPersonData("id", param).length;
    }

    public static void saveAdjApprPerson(List<DynamicObject> adjPersons) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(PERSON_ENTITY);
        adjPersons.forEach(helper::saveOne);
    }

    /**
     * The standard items of each archive's salary structure, as its standard salary scheme lists
     * them (stdscm.entryentity rows of the archive's salarystructure); an archive without a scheme
     * gives none.
     */
    public static List<AddFileReturnData> getAddAdjFileReturnData(Map<Object, DynamicObject> fileObjMap) {
        List<AddFileReturnData> result = new ArrayList<>();
        for (DynamicObject adjFile : fileObjMap.values()) {
            DynamicObject scheme = adjFile.getDynamicObject("stdscm");
            if (scheme == null) {
                continue;
            }
            long structureId = adjFile.getLong("salarystructure.id");
            Set<Long> itemIds = new LinkedHashSet<>();
            for (DynamicObject line : scheme.getDynamicObjectCollection("entryentity")) {
                if (line.getLong("salstructurent.id") == structureId) {
                    itemIds.add(line.getLong("standarditem.id"));
                }
            }
            itemIds.forEach(itemId -> result.add(new AddFileReturnData(adjFile.getLong("id"), itemId)));
        }
        return result;
    }
}
