package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;

/** The query fields that a contrast page generates from a salary standard's contrast properties. */
public class ContrastGridViewHelper {
    /** Page-cache key of the parent page under which its preview keeps, per property id, the value ids it offers. */
    public static final String KEY_PREVIEW_FILTER = "contrast_preview_filter";

    /**
     * A panel holding one query field per contrast property. The fields take their control type
     * from the template field "dqpdf" of the given entity.
     */
    public static FlexPanelAp createQueryPanel(EntityMetadata entityMetadata, SalaryStandardEntryData stdData) {
        String type = null;
        JSONArray fields = entityMetadata.getFields();
        for (int i = 0; i < fields.size(); i++) {
            if (DynamicCommonFieldIdGenerationParam.PREFIX.equals(fields.getJSONObject(i).getString("key"))) {
                type = fields.getJSONObject(i).getString("type");
            }
        }
        FlexPanelAp panel = new FlexPanelAp("querypanel");
        for (ContrastPropEntity prop : stdData.getContrastPropEntities()) {
            ContrastPropConfigEntity config = prop.getPropConfigEntity();
            panel.getItems().add(new ControlAp(fieldKey(config), config.getName(), type));
        }
        return panel;
    }

    /** Registers a multi-select basedata property of the property's entity for each query field. */
    public static void registerPropertyQueryPanel(SalaryStandardEntryData stdData, MainEntityType mainType) {
        for (ContrastPropEntity prop : stdData.getContrastPropEntities()) {
            ContrastPropConfigEntity config = prop.getPropConfigEntity();
            mainType.registerSimpleProperty(new MulBasedataProp(fieldKey(config), config.getEntityNumber()));
        }
    }

    /**
     * The filters of the parent page's preview, by property id: the value ids that the parent
     * keeps for a property become an "id in" filter. Properties it keeps nothing for get none.
     */
    public static Map<Long, List<QFilter>> getPreviewQFilterWithExt(List<ContrastPropConfigEntity> configs,
        IFormView parentView) {
        Map<Long, List<QFilter>> filters = new HashMap<>();
        String cached = parentView.getPageCache().get(KEY_PREVIEW_FILTER);
        JSONObject previewValues = cached == null ? new JSONObject() : JSON.parseObject(cached);
        for (ContrastPropConfigEntity config : configs) {
            JSONArray ids = previewValues.getJSONArray(String.valueOf(config.getId()));
            if (ids != null) {
                List<QFilter> propFilters = new ArrayList<>();
                propFilters.add(new QFilter("id", "in", ids.toJavaList(Long.class)));
                filters.put(config.getId(), propFilters);
            }
        }
        return filters;
    }

    private static String fieldKey(ContrastPropConfigEntity config) {
        return new DynamicCommonFieldIdGenerationParam(String.valueOf(config.getId())).generateKey();
    }
}
