package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.CheckBoxEdit;
import kd.sdk.swc.hcdm.common.stdtab.DisplayModeCheckBoxEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

/**
 * The display-mode checkboxes of a salary standard page. The rank panel (flag true) offers the
 * minimum, middle and maximum of a broadband standard's ranks; the item panel (flag false) offers
 * the amount and the coefficient of the items. A checkbox's key is its type and id joined by "_".
 */
public class DisplayModePaintHelper {
    public static final String TYPE_RANK = "rank";
    public static final String TYPE_ITEM = "item";

    private static List<DisplayModeCheckBoxEntity> getCheckBoxEntities(boolean flag, SalaryStandardTypeEnum type) {
        if (!flag) {
            return Arrays.asList(new DisplayModeCheckBoxEntity(TYPE_ITEM, "1", "金额"),
                new DisplayModeCheckBoxEntity(TYPE_ITEM, "2", "系数"));
        }
        if (type == SalaryStandardTypeEnum.BROADBAND) {
            return Arrays.asList(new DisplayModeCheckBoxEntity(TYPE_RANK, "1", "最小值"),
                new DisplayModeCheckBoxEntity(TYPE_RANK, "2", "中间值"),
                new DisplayModeCheckBoxEntity(TYPE_RANK, "3", "最大值"));
        }
        return new ArrayList<>();
    }

    /** The rank and the item checkboxes together, as the query page offers them. */
    public static List<DisplayModeCheckBoxEntity> getCheckBoxEntitiesForQueryView(SalaryStandardTypeEnum type) {
        List<DisplayModeCheckBoxEntity> boxes = new ArrayList<>(getCheckBoxEntities(true, type));
        boxes.addAll(getCheckBoxEntities(false, type));
        return boxes;
    }

    public static String getFieldKeyByType(String type, String id) {
        return type + "_" + id;
    }

    /** The checkbox bound to the page's own show_salary_count field. */
    public static DisplayModeCheckBoxEntity getSalaryCountBoxEntity(String name) {
        return new DisplayModeCheckBoxEntity("show", "salary_count", name);
    }

    /** Adds the checkboxes of the panel, and the extra ones given, as the panel's items. */
    public static void toLoadCustomControlMetas(LoadCustomControlMetasArgs evt, String panelKey, boolean flag,
        SalaryStandardTypeEnum type, DisplayModeCheckBoxEntity... extraBoxes) {
        List<DisplayModeCheckBoxEntity> boxes = new ArrayList<>(getCheckBoxEntities(flag, type));
        boxes.addAll(Arrays.asList(extraBoxes));
        List<Map<String, Object>> items = new ArrayList<>();
        for (DisplayModeCheckBoxEntity box : boxes) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", getFieldKeyByType(box.getType(), box.getId()));
            item.put("name", box.getName());
            item.put("type", "checkbox");
            items.add(item);
        }
        Map<String, Object> panel = new HashMap<>();
        panel.put("id", panelKey);
        panel.put("items", items);
        evt.getItems().add(panel);
    }

    public static void registerDynamicProps(MainEntityType mainType, boolean flag, SalaryStandardTypeEnum type) {
        for (DisplayModeCheckBoxEntity box : getCheckBoxEntities(flag, type)) {
            mainType.registerSimpleProperty(
                new DynamicProperty(getFieldKeyByType(box.getType(), box.getId()), Boolean.class, null));
        }
    }

    /** New data starts with every registered checkbox ticked. */
    public static void toCreateNewData(BizDataEventArgs evt, IDataModel model, SalaryStandardTypeEnum type) {
        DynamicObject data = new DynamicObject(model.getDataEntityType());
        for (DisplayModeCheckBoxEntity box : getCheckBoxEntitiesForQueryView(type)) {
            String key = getFieldKeyByType(box.getType(), box.getId());
            if (model.getDataEntityType().getProperty(key) != null) {
                data.set(key, Boolean.TRUE);
            }
        }
        evt.setDataEntity(data);
    }

    /** A panel with no checkboxes of its own is hidden. */
    public static void toBindData(IFormView view, String panelKey, boolean flag, SalaryStandardTypeEnum type) {
        view.setVisible(!getCheckBoxEntities(flag, type).isEmpty(), panelKey);
    }

    public static void createCheckBoxControl(OnGetControlArgs evt, String key, IFormView view) {
        CheckBoxEdit checkBox = new CheckBoxEdit();
        checkBox.setKey(key);
        checkBox.setView(view);
        evt.setControl(checkBox);
    }
}
