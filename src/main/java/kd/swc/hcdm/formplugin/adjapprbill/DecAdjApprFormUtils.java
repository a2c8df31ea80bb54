package kd.swc.hcdm.formplugin.adjapprbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.MemoryDB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.swc.hcdm.business.adjapprbill.AdjPersonPackageHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Steps of the approval bill's detail grid. A detail row ("dy_" + person field) holds one standard
 * item of a person: its salary standard (dy_salarystd, amounts per grade and rank in
 * stdamountentry, in the standard's currency) and grade-to-ranks relation (dy_salargrel), the
 * chosen grade and rank, the standard amount for them (dy_stdamount, dy_stdminamount,
 * dy_stdmaxamount), the new amount (dy_amount, in the row's currency) and, for adjustments, the
 * previous salary (dy_presalary in dy_precurrency) with the suggested and actual change as amounts
 * and as percentages of it. Amounts pass between currencies at the header's exchange rate table
 * and date (bd_exrate rows).
 */
public final class DecAdjApprFormUtils {
    /** Percentage fields of an adjustment row. */
    public static final List<String> ratioEnableFields = List.of("dy_suggestminrange", "dy_suggestmaxrange", "dy_actualrange");
    /** Amount fields of an adjustment row that follow from the percentages. */
    public static final List<String> amountEnableFields = List.of("dy_suggestminamount", "dy_suggestmaxamount", "dy_actualamount");

    private static final String ENTRY = "adjapprdetailentry";
    private static final String CHANGED_ENTRY_ROW = "changedEntryRow";
    private static final String OVER_STD_LOWER = "1";
    private static final String OVER_STD_WITHIN = "2";
    private static final String OVER_STD_HIGHER = "3";
    private static final List<String> ITEM_RELATED_FIELDS = List.of("dy_salarystd", "dy_salargrel", "dy_grade",
        "dy_rank", "dy_stdamount", "dy_stdminamount", "dy_stdmaxamount", "dy_amountstdrangedisplay",
        "dy_matchminamount", "dy_matchmaxamount", "dy_ismatchstd", "dy_overstandardtype", "dy_presalary",
        "dy_precurrency", "dy_suggestminrange", "dy_suggestmaxrange", "dy_suggestminamount", "dy_suggestmaxamount",
        "dy_actualrange", "dy_actualamount", "dy_amount", "dy_logicamount", "dy_comparatio", "dy_insuggest");

    private DecAdjApprFormUtils() {
    }

    // ---- page set-up ----

    /** The F7 of each of the keys' fields calls the plug-in's beforeF7Select. */
    public static <T extends AbstractFormPlugin & BeforeF7SelectListener> void registerListenerForBaseData(T plugin,
        List<String> keys) {
        for (String key : keys) {
            BasedataEdit edit = plugin.getView().getControl(key);
            edit.addBeforeF7SelectListener(plugin);
        }
    }

    /** A saved bill opened for audit viewing: a bill page whose custom parameter isauditview is true. */
    public static boolean isAuditView(FormShowParameter showParameter) {
        return showParameter instanceof BillShowParameter
            && "true".equals(String.valueOf((Object)showParameter.getCustomParam("isauditview")));
    }

    public static void changeAdjEntryPanelLabelName(String attributionType, IFormView view) {
        AdjAttributionType type = AdjAttributionType.getByCode(attributionType);
        if (type != null) {
            Label label = view.getControl("entrytitlelabel");
            label.setText(type.getDisplayName() + ResManager.loadKDString("明细", "DecAdjApprFormUtils_0", "swc-hcdm-formplugin"));
        }
    }

    public static void changeAdjEntryPanelName(String attributionType, IFormView view) {
        AdjAttributionType type = AdjAttributionType.getByCode(attributionType);
        if (type != null) {
            view.updateControlMetadata("advconap", Map.of("text", type.getDisplayName()
                + ResManager.loadKDString("明细信息", "DecAdjApprFormUtils_1", "swc-hcdm-formplugin")));
        }
    }

    public static void changeAdjEntryOperateButtonName(String attributionType, IFormView view) {
        AdjAttributionType type = AdjAttributionType.getByCode(attributionType);
        if (type != null) {
            view.updateControlMetadata("donothing_addperson", Map.of("text", String.format(Locale.ROOT,
                ResManager.loadKDString("添加%s人员", "DecAdjApprFormUtils_2", "swc-hcdm-formplugin"), type.getDisplayName())));
        }
    }

    /** A decision has no previous salary nor suggested or actual change: those columns are hidden. */
    public static void hideControl(String attributionType, IFormView view) {
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            List<String> keys = new ArrayList<>(ratioEnableFields);
            keys.addAll(amountEnableFields);
            keys.add("dy_presalary");
            keys.add("dy_precurrency");
            view.setVisible(false, keys.toArray(new String[0]));
        }
    }

    public static void changeExchangeRateDateTips(String attributionType, IFormView view) {
        AdjAttributionType type = AdjAttributionType.getByCode(attributionType);
        if (type != null) {
            view.updateControlMetadata(DecAdjApprConstants.KEY_EXCHANGERATEDATE, Map.of("tips", String.format(Locale.ROOT,
                ResManager.loadKDString("%s金额按该日期的汇率折算为薪酬标准的币别。", "DecAdjApprFormUtils_3", "swc-hcdm-formplugin"),
                type.getDisplayName())));
        }
    }

    public static void changeLabelWhenBillnoChange(IFormView view) {
        Label label = view.getControl("billnolabel");
        label.setText(view.getModel().getDataEntity().getString("billno"));
    }

    // ---- editability, colours, totals ----

    public static void setEnable(IFormView view, boolean enable, int rowIndex, String... keys) {
        view.setEnable(enable, rowIndex, keys);
    }

    /** Grade and rank are edited in grade-rank rows, the amounts and percentages in the others. */
    public static void setFieldEnableWithCalcType(int[] rowIndexes, IDataModel model, IFormView view) {
        List<String> amountKeys = new ArrayList<>(ratioEnableFields);
        amountKeys.addAll(amountEnableFields);
        amountKeys.add("dy_amount");
        for (int rowIndex : rowIndexes) {
            boolean gradeRank = isGradeRank(row(model, rowIndex));
            setEnable(view, gradeRank, rowIndex, "dy_grade", "dy_rank");
            setEnable(view, !gradeRank, rowIndex, amountKeys.toArray(new String[0]));
        }
    }

    /** The given percentage and amount fields are locked in grade-rank rows, whose values are computed. */
    public static void setFieldEnableWithCalcType(int[] rowIndexes, List<String> rangeFields, List<String> amountFields,
        IDataModel model, IFormView view) {
        for (int rowIndex : rowIndexes) {
            boolean gradeRank = isGradeRank(row(model, rowIndex));
            setEnable(view, !gradeRank, rowIndex, rangeFields.toArray(new String[0]));
            setEnable(view, !gradeRank, rowIndex, amountFields.toArray(new String[0]));
        }
    }

    /** Amounts above the standard show red, below it blue. */
    public static void setOverStdTypeColumnColor(int[] rowIndexes, IFormView view, IDataModel model) {
        List<CellStyle> styles = new ArrayList<>();
        for (int rowIndex : rowIndexes) {
            String type = row(model, rowIndex).getString("dy_overstandardtype");
            if (OVER_STD_HIGHER.equals(type) || OVER_STD_LOWER.equals(type)) {
                CellStyle style = new CellStyle();
                style.setRow(rowIndex);
                style.setFieldKey("dy_amount");
                style.setForeColor(OVER_STD_HIGHER.equals(type) ? "#fb2323" : "#276ff5");
                styles.add(style);
            }
        }
        if (!styles.isEmpty()) {
            EntryGrid grid = view.getControl(ENTRY);
            grid.setCellStyle(styles);
        }
    }

    public static void formatAmountResult(IFormView view) {
        updateFormatAmountResult(view, DecAdjApprGridHelper.getAttributionType(view.getModel()));
    }

    /**
     * The total row shows the sum of the amounts (and for adjustments of the actual changes) per
     * currency, such as "¥12,000.00; $800.00"; the header total amount holds the sum when all rows
     * share one currency.
     */
    public static void updateFormatAmountResult(IFormView view, String attributionType) {
        IDataModel model = view.getModel();
        List<String> keys = AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)
            ? List.of("dy_amount") : List.of("dy_amount", "dy_actualamount");
        Map<String, Object> bottom = new LinkedHashMap<>();
        for (String key : keys) {
            Map<String, BigDecimal> sums = new LinkedHashMap<>();
            for (DynamicObject row : model.getEntryEntity(ENTRY)) {
                BigDecimal value = dec(row.get(key));
                if (value != null) {
                    String sign = Objects.toString(row.getString("dy_currency.sign"), "");
                    sums.merge(sign, value, BigDecimal::add);
                }
            }
            List<String> parts = new ArrayList<>();
            sums.forEach((sign, sum) -> parts.add(String.format(Locale.ROOT, "%s%,.2f", sign, sum)));
            bottom.put(key, String.join("; ", parts));
            if ("dy_amount".equals(key)) {
                model.beginInit();
                model.setValue("totalamount", sums.size() == 1 ? sums.values().iterator().next() : null);
                model.endInit();
            }
        }
        EntryGrid grid = view.getControl(ENTRY);
        grid.setFloatBottomData(bottom);
    }

    /** The total row's archive column shows the bill's person count. */
    public static void showPersonNumber(IFormView view) {
        EntryGrid grid = view.getControl(ENTRY);
        grid.setFloatBottomData(Map.of("dy_adjfile", String.format(Locale.ROOT,
            ResManager.loadKDString("%s人", "DecAdjApprFormUtils_4", "swc-hcdm-formplugin"),
            view.getModel().getDataEntity().getInt("totalperson"))));
    }

    /** Frequency can be chosen once the row has a standard item. */
    public static void setFrequencyEntryColumnLock(int[] rowIndexes, IFormView view, IDataModel model) {
        for (int rowIndex : rowIndexes) {
            setEnable(view, row(model, rowIndex).get("dy_standarditem") != null, rowIndex, "dy_frequency");
        }
    }

    /** Rank can be chosen only when the standard sets ranks for the row's grade. */
    public static void setNoSetRankEntryColumnLock(int[] rowIndexes, IFormView view, IDataModel model) {
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            List<Long> ranks = relation(row).get(row.getLong("dy_grade.id"));
            setEnable(view, ranks != null && !ranks.isEmpty(), rowIndex, "dy_rank");
        }
    }

    /** Redraws the cells, so that amounts show with the row's currency. */
    public static void updateCellFmt(int[] rowIndexes, IFormView view, List<String> keys) {
        for (int rowIndex : rowIndexes) {
            keys.forEach(key -> view.updateView(key, rowIndex));
        }
    }

    /** The sign of the row's currency field, such as "¥" for dy_currency, goes to dy_currencysign. */
    public static void setCurrencySign(int[] rowIndexes, IFormView view, IDataModel model, String currencyKey) {
        for (int rowIndex : rowIndexes) {
            model.setValue(currencyKey + "sign", row(model, rowIndex).getString(currencyKey + ".sign"), rowIndex);
        }
    }

    // ---- required input, changed rows, saving ----

    /** Shows a tip and returns true when organisation, adjustment reason or standard items are missing. */
    public static boolean validateAdjApprBillMustInput(IFormView view, FormOperate operate) {
        DynamicObject bill = view.getModel().getDataEntity();
        List<String> missing = new ArrayList<>();
        if (bill.get("org") == null) {
            missing.add(ResManager.loadKDString("组织", "DecAdjApprFormUtils_5", "swc-hcdm-formplugin"));
        }
        if (bill.get("salaryadjrsn") == null) {
            missing.add(ResManager.loadKDString("定调薪原因", "DecAdjApprFormUtils_6", "swc-hcdm-formplugin"));
        }
        DynamicObjectCollection items = bill.getDynamicObjectCollection("stditem");
        if (items == null || items.isEmpty()) {
            missing.add(ResManager.loadKDString("定调薪项目", "DecAdjApprFormUtils_7", "swc-hcdm-formplugin"));
        }
        if (missing.isEmpty()) {
            return false;
        }
        view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("请填写%s。",
            "DecAdjApprFormUtils_8", "swc-hcdm-formplugin"), String.join("、", missing)));
        return true;
    }

    /** Keeps the rows in the page cache (changedEntryRow) until they are saved. */
    public static void collectChangeRowIndex(int[] rowIndexes, IFormView view) {
        Set<Integer> rows = changedRows(view.getPageCache());
        Arrays.stream(rowIndexes).forEach(rows::add);
        view.getPageCache().put(CHANGED_ENTRY_ROW, JSON.toJSONString(rows));
    }

    /** Writes the changed rows back into their stored persons (the person and entry ids the row holds). */
    public static void saveAdjApprChangedEntryRows(IFormView view, IDataModel model) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjapprperson");
        DynamicObjectCollection rows = model.getEntryEntity(ENTRY);
        for (int rowIndex : changedRows(view.getPageCache())) {
            if (rowIndex < 0 || rowIndex >= rows.size()) {
                continue;
            }
            DynamicObject row = rows.get(rowIndex);
            DynamicObject person = helper.queryOne("id,entryentity", row.getLong("adjpersonid"));
            if (person == null) {
                continue;
            }
            copyPersonFields(person, row, false);
            for (DynamicObject entry : person.getDynamicObjectCollection("entryentity")) {
                if (entry.getLong("id") == row.getLong("adjperentryid")) {
                    copyPersonFields(entry, row, false);
                }
            }
            helper.saveOne(person);
        }
    }

    /** Saves the bill (numbered on its first save) and then its changed rows. */
    public static void saveEntryDataBeforeAddFile(IFormView view, IDataModel model) {
        DynamicObject bill = model.getDataEntity(true);
        if (bill.getString("billno") == null || bill.getString("billno").isEmpty()) {
            bill.set("billno", CodeRuleServiceHelper.getNumber("hcdm_adjapprbill", bill, null));
        }
        new SWCDataServiceHelper("hcdm_adjapprbill").saveOne(bill);
        saveAdjApprChangedEntryRows(view, model);
    }

    /** Fills the entry with the bill's stored persons, one row per person entry. */
    public static void loadEntryRows(IFormView view) {
        IDataModel model = view.getModel();
        Object billId = model.getDataEntity().getPkValue();
        model.beginInit();
        model.deleteEntryData(ENTRY);
        if (billId != null && !Long.valueOf(0L).equals(billId)) {
            AdjApprPerQueryParam param = new AdjApprPerQueryParam();
            param.setAdjApprBillIds(List.of((Long)billId));
            for (DynamicObject person : DecAdjApprGridHelper.getAdjApprPersonData("*", param)) {
                for (DynamicObject entry : person.getDynamicObjectCollection("entryentity")) {
                    DynamicObject row = model.getEntryEntity(ENTRY).addNew();
                    row.set("adjpersonid", person.getPkValue());
                    row.set("adjperentryid", entry.getPkValue());
                    copyPersonFields(person, row, true);
                    copyPersonFields(entry, row, true);
                }
            }
        }
        model.endInit();
    }

    /** Copies between person (or person entry) fields and the row's "dy_" fields, in the given direction. */
    private static void copyPersonFields(DynamicObject personPart, DynamicObject row, boolean toRow) {
        for (IDataEntityProperty prop : personPart.getDataEntityType().getProperties()) {
            String name = prop.getName();
            if ("id".equals(name) || "seq".equals(name) || prop instanceof EntryProp || !row.containsProperty("dy_" + name)) {
                continue;
            }
            if (toRow) {
                row.set("dy_" + name, personPart.get(name));
            } else {
                personPart.set(name, row.get("dy_" + name));
            }
        }
    }

    private static Set<Integer> changedRows(IPageCache pageCache) {
        String cached = pageCache.get(CHANGED_ENTRY_ROW);
        return cached == null ? new TreeSet<>() : new TreeSet<>(JSON.parseObject(cached, new TypeReference<Set<Integer>>() {
        }));
    }

    // ---- standard matching ----

    /** Clears what followed from the row's previous standard item. */
    public static void clearItemRelateInfo(int[] rowIndexes, IDataModel model) {
        model.beginInit();
        for (int rowIndex : rowIndexes) {
            ITEM_RELATED_FIELDS.forEach(key -> model.setValue(key, null, rowIndex));
        }
        model.endInit();
    }

    /** The archive's current salary of the item becomes the previous salary; currency and frequency default to it. */
    public static void setLastAdjInfo(int[] rowIndexes, IDataModel model) {
        model.beginInit();
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            DynamicObject current = row.getDynamicObject("dy_adjfile") == null ? null
                : AdjPersonPackageHelper.findItemEntry(row.getDynamicObject("dy_adjfile"), row.getLong("dy_standarditem.id"));
            if (current != null) {
                model.setValue("dy_presalary", current.get("amount"), rowIndex);
                model.setValue("dy_precurrency", current.get("currency"), rowIndex);
                model.setValue("dy_precurrencysign", current.getString("currency.sign"), rowIndex);
                if (row.get("dy_currency") == null) {
                    model.setValue("dy_currency", current.get("currency"), rowIndex);
                    model.setValue("dy_currencysign", current.getString("currency.sign"), rowIndex);
                }
                if (row.get("dy_frequency") == null) {
                    model.setValue("dy_frequency", current.get("frequency"), rowIndex);
                }
            }
        }
        model.endInit();
    }

    /**
     * By archive and standard item: the salary standard that the archive's scheme gives the item
     * in the archive's structure, the standard's grade-to-ranks relation, the grade and rank the
     * archive holds for the item and that grade's amount range. Rows without a standard are left out.
     */
    public static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(int[] rowIndexes, IDataModel model) {
        Map<Long, Map<Long, SalaryStdMatchResultNew>> result = new LinkedHashMap<>();
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            DynamicObject adjFile = row.getDynamicObject("dy_adjfile");
            long itemId = row.getLong("dy_standarditem.id");
            DynamicObject standard = adjFile == null ? null : standardOf(row, adjFile, itemId);
            if (standard == null) {
                continue;
            }
            SalaryStdMatchResultNew match = new SalaryStdMatchResultNew();
            match.setSalaryStandardId(standard.getLong("id"));
            match.setGradeRankRelation(AdjPersonPackageHelper.gradeRankRelation(standard, itemId));
            DynamicObject current = AdjPersonPackageHelper.findItemEntry(adjFile, itemId);
            if (current != null && current.get("grade") != null) {
                match.setGradeId(current.getLong("grade.id"));
                match.setRankId(current.get("rank") == null ? null : current.getLong("rank.id"));
                for (DynamicObject line : AdjPersonPackageHelper.amountLines(standard, itemId)) {
                    if (line.getLong("grade.id") == match.getGradeId()) {
                        match.setMinAmount(min(match.getMinAmount(), dec(line.get("minamount"))));
                        match.setMaxAmount(max(match.getMaxAmount(), dec(line.get("maxamount"))));
                    }
                }
            }
            result.computeIfAbsent(adjFile.getLong("id"), k -> new LinkedHashMap<>()).put(itemId, match);
        }
        return result;
    }

    /** Sets the row's salary standard and its grade-to-ranks relation (JSON, none when empty), or clears them without a match. */
    public static void setStdRelationInfo(int[] rowIndexes, IDataModel model,
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        for (int rowIndex : rowIndexes) {
            SalaryStdMatchResultNew match = matchOf(row(model, rowIndex), matchStdResult);
            model.setValue("dy_salarystd", match == null ? null : match.getSalaryStandardId(), rowIndex);
            model.setValue("dy_salargrel", match == null ? null : AdjPersonPackageHelper.relationJson(match.getGradeRankRelation()),
                rowIndex);
        }
    }

    /** A row without structure or scheme takes the archive's. */
    public static void setStdScmEntryInfo(int[] rowIndexes, IDataModel model) {
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            DynamicObject adjFile = row.getDynamicObject("dy_adjfile");
            if (adjFile != null && row.get("dy_salarystructure") == null) {
                model.setValue("dy_salarystructure", adjFile.get("salarystructure"), rowIndex);
            }
            if (adjFile != null && row.get("dy_stdscm") == null) {
                model.setValue("dy_stdscm", adjFile.get("stdscm"), rowIndex);
            }
        }
    }

    /** The amount range of the grade the person is matched to. */
    public static void setPersonMatchRangeInfo(int[] rowIndexes, IDataModel model,
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        for (int rowIndex : rowIndexes) {
            SalaryStdMatchResultNew match = matchOf(row(model, rowIndex), matchStdResult);
            model.setValue("dy_matchminamount", match == null ? null : match.getMinAmount(), rowIndex);
            model.setValue("dy_matchmaxamount", match == null ? null : match.getMaxAmount(), rowIndex);
        }
    }

    /** The matched grade and rank become the row's, without running the grade and rank changes. */
    public static void setStdGradeRankInfo(int[] rowIndexes, IDataModel model,
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        model.beginInit();
        for (int rowIndex : rowIndexes) {
            SalaryStdMatchResultNew match = matchOf(row(model, rowIndex), matchStdResult);
            model.setValue("dy_grade", match == null ? null : match.getGradeId(), rowIndex);
            model.setValue("dy_rank", match == null ? null : match.getRankId(), rowIndex);
        }
        model.endInit();
    }

    /** "1" when the row's grade and rank are the matched ones, else "0". */
    public static void setIsMatchStdGradeRankInfo(int[] rowIndexes, IDataModel model,
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            SalaryStdMatchResultNew match = matchOf(row, matchStdResult);
            boolean same = match != null && match.getGradeId() != null && match.getGradeId() == row.getLong("dy_grade.id")
                && (match.getRankId() == null ? row.get("dy_rank") == null : match.getRankId() == row.getLong("dy_rank.id"));
            model.setValue("dy_ismatchstd", same ? "1" : "0", rowIndex);
        }
    }

    // ---- grade, rank and standard amounts ----

    /** By salary standard and item: whether the standard sets amounts per rank for the item. */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlag(int[] rowIndexes, IDataModel model) {
        Map<Long, Map<Long, Boolean>> flags = new HashMap<>();
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            DynamicObject standard = row.getDynamicObject("dy_salarystd");
            if (standard != null) {
                long itemId = row.getLong("dy_standarditem.id");
                boolean useRank = AdjPersonPackageHelper.amountLines(standard, itemId).stream()
                    .anyMatch(line -> line.get("rank") != null);
                flags.computeIfAbsent(standard.getLong("id"), k -> new HashMap<>()).put(itemId, useRank);
            }
        }
        return flags;
    }

    /** By row: whether its amount follows from grade and rank (true) or from the grade alone. */
    public static Map<Integer, Boolean> checkItemUseRank(int[] rowIndexes, IDataModel model,
        Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        Map<Integer, Boolean> result = new HashMap<>();
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            result.put(rowIndex, itemUseRankFlag.getOrDefault(row.getLong("dy_salarystd.id"), Map.of())
                .getOrDefault(row.getLong("dy_standarditem.id"), false));
        }
        return result;
    }

    /** A rank that the relation does not allow with the new grade is cleared, and so is the rank without a grade. */
    public static void calcDataWhenGradeChange(int[] rowIndexes, IDataModel model) {
        model.beginInit();
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            List<Long> ranks = relation(row).get(row.getLong("dy_grade.id"));
            if (row.get("dy_rank") != null && (ranks == null || !ranks.contains(row.getLong("dy_rank.id")))) {
                model.setValue("dy_rank", null, rowIndex);
            }
        }
        model.endInit();
    }

    /** The standard's amount lines of each row's item and grade. */
    public static List<StdAmountAndSalaryCountQueryResult> getStdAmountQueryResult(int[] rowIndexes, IDataModel model) {
        List<StdAmountAndSalaryCountQueryResult> results = new ArrayList<>();
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            DynamicObject standard = row.getDynamicObject("dy_salarystd");
            if (standard == null || row.get("dy_grade") == null) {
                continue;
            }
            for (DynamicObject line : AdjPersonPackageHelper.amountLines(standard, row.getLong("dy_standarditem.id"))) {
                if (line.getLong("grade.id") == row.getLong("dy_grade.id")) {
                    StdAmountAndSalaryCountQueryResult result = new StdAmountAndSalaryCountQueryResult();
                    result.setRowIndex(rowIndex);
                    result.setGradeId(line.getLong("grade.id"));
                    result.setRankId(line.get("rank") == null ? null : line.getLong("rank.id"));
                    result.setAmount(dec(line.get("amount")));
                    result.setMinAmount(dec(line.get("minamount")));
                    result.setMaxAmount(dec(line.get("maxamount")));
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * The standard amount and range of each row: of its grade and rank when the row goes by rank,
     * else of its grade's line without rank; none found clears them.
     */
    public static void calcAmountByGradeOrRank(int[] rowIndexes, IDataModel model, Map<Integer, Boolean> itemUseRankMap,
        List<StdAmountAndSalaryCountQueryResult> queryResults) {
        for (int rowIndex : rowIndexes) {
            StdAmountAndSalaryCountQueryResult found = stdLine(row(model, rowIndex), rowIndex,
                Boolean.TRUE.equals(itemUseRankMap.get(rowIndex)), queryResults);
            model.setValue("dy_stdamount", found == null ? null : found.getAmount(), rowIndex);
            model.setValue("dy_stdminamount", found == null ? null : found.getMinAmount(), rowIndex);
            model.setValue("dy_stdmaxamount", found == null ? null : found.getMaxAmount(), rowIndex);
        }
    }

    /**
     * The row's amount becomes its standard amount in the row's currency, at the given rate by row
     * or else at the header's rate from the standard's currency; rows without standard amount or
     * rate keep their amount.
     */
    public static void calcDecAdjFinalAmount(int[] rowIndexes, IDataModel model, Map<Integer, BigDecimal> rates) {
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            BigDecimal stdAmount = dec(row.get("dy_stdamount"));
            BigDecimal rate = rates != null && rates.containsKey(rowIndex) ? rates.get(rowIndex)
                : exchangeRate(model, row.getLong("dy_salarystd.currency.id"), row.getLong("dy_currency.id"));
            if (stdAmount != null && rate != null) {
                model.setValue("dy_amount", stdAmount.multiply(rate).setScale(2, RoundingMode.HALF_UP), rowIndex);
            }
        }
    }

    /** The standard's range of each grade-rank row's grade and rank, and its display "min - max". */
    public static void setAmountStdRangeIfCalTypeIsGradeRank(int[] rowIndexes, IFormView view) {
        IDataModel model = view.getModel();
        List<StdAmountAndSalaryCountQueryResult> results = getStdAmountQueryResult(rowIndexes, model);
        Map<Integer, Boolean> useRank = checkItemUseRank(rowIndexes, model, getItemUseRankFlag(rowIndexes, model));
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            if (!isGradeRank(row)) {
                continue;
            }
            StdAmountAndSalaryCountQueryResult found = stdLine(row, rowIndex, Boolean.TRUE.equals(useRank.get(rowIndex)), results);
            model.setValue("dy_stdminamount", found == null ? null : found.getMinAmount(), rowIndex);
            model.setValue("dy_stdmaxamount", found == null ? null : found.getMaxAmount(), rowIndex);
            model.setValue("dy_amountstdrangedisplay", found == null ? null : String.format(Locale.ROOT, "%s%,.2f - %s%,.2f",
                sign(row), found.getMinAmount(), sign(row), found.getMaxAmount()), rowIndex);
        }
    }

    /**
     * Sets the copied grades or ranks (by id or name within the row's standard) and works out the rows again;
     * only grade-rank rows take their amount from the standard.
     */
    public static void batchCopyGradeAndRank(Map<String, List<Tuple<Integer, Object>>> columnMap, IFormView view) {
        IDataModel model = view.getModel();
        Set<Integer> changed = new LinkedHashSet<>();
        for (Map.Entry<String, List<Tuple<Integer, Object>>> column : columnMap.entrySet()) {
            String entity = "dy_grade".equals(column.getKey()) ? "hcdm_salarygrade"
                : "dy_rank".equals(column.getKey()) ? "hcdm_salaryrank" : null;
            for (Tuple<Integer, Object> cell : column.getValue()) {
                DynamicObject row = row(model, cell.item1);
                if (entity == null || row == null || row.get("dy_salarystd") == null) {
                    continue;
                }
                Object value = cell.item2 instanceof DynamicObject ? ((DynamicObject)cell.item2).getPkValue() : cell.item2;
                DynamicObject target = MemoryDB.query(entity, new QFilter("salarystandardid", "=", row.getLong("dy_salarystd.id")))
                    .stream().filter(o -> String.valueOf(o.getPkValue()).equals(String.valueOf(value))
                        || Objects.equals(o.getString("name"), String.valueOf(value))).findFirst().orElse(null);
                model.setValue(column.getKey(), target, cell.item1);
                changed.add(cell.item1);
            }
        }
        int[] rows = changed.stream().mapToInt(Integer::intValue).toArray();
        calcDataWhenGradeChange(rows, model);
        calcAmountByGradeOrRank(rows, model, checkItemUseRank(rows, model, getItemUseRankFlag(rows, model)),
            getStdAmountQueryResult(rows, model));
        calcDecAdjFinalAmount(gradeRankRows(rows, model), model, null);
        setLogicAmount(rows, model);
        setCalcFieldAfter(rows, model);
        if (!AdjAttributionType.DECATTRTYPE.getCode().equals(DecAdjApprGridHelper.getAttributionType(model))) {
            calcAdjAmountWithChangeData("3", "calcWithAmount", rows, model, null);
        }
        setOverStandardType(rows, view, model);
        setAmountStdRangeIfCalTypeIsGradeRank(rows, view);
        collectChangeRowIndex(rows, view);
    }

    // ---- amounts ----

    /**
     * Works out an adjustment row from one changed value against its base amount (the previous
     * salary in the row's currency, or the given base by row): calcWithSuggestRange gives the
     * suggested amounts from their percentages, calcWithSuggestAmount the percentages from the
     * amounts, calcWithActualAmount and calcWithActualRange the new amount from the actual change,
     * calcWithAmount the actual change from the new amount. Percentages keep rangeScale decimals.
     */
    public static void calcAdjAmountWithChangeData(String rangeScale, String calcMethod, int[] rowIndexes, IDataModel model,
        Map<Integer, BigDecimal> baseAmounts) {
        int scale = Integer.parseInt(rangeScale);
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            BigDecimal base = baseAmounts != null && baseAmounts.containsKey(rowIndex) ? baseAmounts.get(rowIndex)
                : baseAmount(model, row);
            if (base == null || base.signum() == 0) {
                continue;
            }
            switch (calcMethod) {
                case "calcWithSuggestRange":
                    setAmountOfRange(model, rowIndex, base, "dy_suggestminrange", "dy_suggestminamount");
                    setAmountOfRange(model, rowIndex, base, "dy_suggestmaxrange", "dy_suggestmaxamount");
                    break;
                case "calcWithSuggestAmount":
                    setRangeOfAmount(model, rowIndex, base, scale, "dy_suggestminamount", "dy_suggestminrange");
                    setRangeOfAmount(model, rowIndex, base, scale, "dy_suggestmaxamount", "dy_suggestmaxrange");
                    break;
                case "calcWithActualAmount":
                    BigDecimal actual = dec(row.get("dy_actualamount"));
                    if (actual != null) {
                        model.setValue("dy_actualrange", percent(actual, base, scale), rowIndex);
                        model.setValue("dy_amount", base.add(actual).setScale(2, RoundingMode.HALF_UP), rowIndex);
                    }
                    break;
                case "calcWithActualRange":
                    BigDecimal range = dec(row.get("dy_actualrange"));
                    if (range != null) {
                        BigDecimal change = base.multiply(range).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                        model.setValue("dy_actualamount", change, rowIndex);
                        model.setValue("dy_amount", base.add(change).setScale(2, RoundingMode.HALF_UP), rowIndex);
                    }
                    break;
                case "calcWithAmount":
                    BigDecimal amount = dec(row.get("dy_amount"));
                    BigDecimal change = amount == null ? null : amount.subtract(base).setScale(2, RoundingMode.HALF_UP);
                    model.setValue("dy_actualamount", change, rowIndex);
                    model.setValue("dy_actualrange", change == null ? null : percent(change, base, scale), rowIndex);
                    break;
                default:
                    throw new IllegalArgumentException(calcMethod);
            }
        }
    }

    /** The amount in the standard's currency (dy_logicamount), which is compared with the standard. */
    public static void setLogicAmount(int[] rowIndexes, IDataModel model) {
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            BigDecimal amount = dec(row.get("dy_amount"));
            BigDecimal rate = row.get("dy_salarystd") == null ? BigDecimal.ONE
                : exchangeRate(model, row.getLong("dy_currency.id"), row.getLong("dy_salarystd.currency.id"));
            model.setValue("dy_logicamount", amount == null || rate == null ? null
                : amount.multiply(rate).setScale(2, RoundingMode.HALF_UP), rowIndex);
        }
    }

    /** The compa-ratio: the amount in the standard's currency as a percentage of the standard amount. */
    public static void setCalcFieldAfter(int[] rowIndexes, IDataModel model) {
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            BigDecimal logic = dec(row.get("dy_logicamount"));
            BigDecimal std = dec(row.get("dy_stdamount"));
            model.setValue("dy_comparatio", logic == null || std == null || std.signum() == 0 ? null
                : logic.multiply(BigDecimal.valueOf(100)).divide(std, 2, RoundingMode.HALF_UP), rowIndex);
        }
    }

    /** Whether an adjustment's new amount lies within the suggested amounts ("1") or not ("0"). */
    public static void setAdjCalcFieldAfter(int[] rowIndexes, IDataModel model) {
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            BigDecimal amount = dec(row.get("dy_amount"));
            BigDecimal min = dec(row.get("dy_suggestminamount"));
            BigDecimal max = dec(row.get("dy_suggestmaxamount"));
            model.setValue("dy_insuggest", amount == null || min == null && max == null ? null
                : (min == null || amount.compareTo(min) >= 0) && (max == null || amount.compareTo(max) <= 0) ? "1" : "0",
                rowIndex);
        }
    }

    /** Below ("1"), within ("2") or above ("3") the standard's range, compared in the standard's currency. */
    public static void setOverStandardType(int[] rowIndexes, IFormView view, IDataModel model) {
        for (int rowIndex : rowIndexes) {
            DynamicObject row = row(model, rowIndex);
            BigDecimal logic = dec(row.get("dy_logicamount"));
            BigDecimal min = dec(row.get("dy_stdminamount"));
            BigDecimal max = dec(row.get("dy_stdmaxamount"));
            String type = logic == null || min == null || max == null ? null
                : logic.compareTo(min) < 0 ? OVER_STD_LOWER : logic.compareTo(max) > 0 ? OVER_STD_HIGHER : OVER_STD_WITHIN;
            model.setValue("dy_overstandardtype", type, rowIndex);
        }
        setOverStdTypeColumnColor(rowIndexes, view, model);
    }

    /** An adjustment row's currency changed: its base amount changed with it, so the amounts are worked out again. */
    public static void calDataWhenAdjCurrencyChange(int[] rowIndexes, IFormView view) {
        IDataModel model = view.getModel();
        calcAdjAmountWithChangeData("3", "calcWithSuggestRange", rowIndexes, model, null);
        calcAdjAmountWithChangeData("3", "calcWithAmount", rowIndexes, model, null);
        setLogicAmount(rowIndexes, model);
        setOverStandardType(rowIndexes, view, model);
    }

    /** A decision row's currency changed: its standard amount is taken into the new currency. */
    public static void calDataWhenDecCurrencyChange(int[] rowIndexes, IFormView view) {
        IDataModel model = view.getModel();
        calcDecAdjFinalAmount(rowIndexes, model, null);
        setLogicAmount(rowIndexes, model);
        setCalcFieldAfter(rowIndexes, model);
        setOverStandardType(rowIndexes, view, model);
        setCurrencySign(rowIndexes, view, model, "dy_currency");
    }

    /** Exchange rate date or table changed (adjustment): every row is worked out again at the new rates. */
    public static void calcAdjRangeAndAmount(IFormView view, IDataModel model) {
        int[] rows = allRows(model);
        model.beginInit();
        calcDecAdjFinalAmount(gradeRankRows(rows, model), model, null);
        calcAdjAmountWithChangeData("3", "calcWithSuggestRange", rows, model, null);
        calcAdjAmountWithChangeData("3", "calcWithAmount", rows, model, null);
        setLogicAmount(rows, model);
        setCalcFieldAfter(rows, model);
        setAdjCalcFieldAfter(rows, model);
        model.endInit();
        setOverStandardType(rows, view, model);
        collectChangeRowIndex(rows, view);
    }

    /** Exchange rate date or table changed (decision): every row's amount is taken again at the new rates. */
    public static void updateEntryRowData(IFormView view) {
        IDataModel model = view.getModel();
        int[] rows = allRows(model);
        model.beginInit();
        calcDecAdjFinalAmount(rows, model, null);
        setLogicAmount(rows, model);
        setCalcFieldAfter(rows, model);
        model.endInit();
        setOverStandardType(rows, view, model);
        collectChangeRowIndex(rows, view);
    }

    // ---- helpers ----

    private static DynamicObject row(IDataModel model, int rowIndex) {
        return model.getEntryRowEntity(ENTRY, rowIndex);
    }

    private static int[] allRows(IDataModel model) {
        return java.util.stream.IntStream.range(0, model.getEntryEntity(ENTRY).size()).toArray();
    }

    private static boolean isGradeRank(DynamicObject row) {
        return CalcType.GRADE_RANK.getCode().equals(row.getString("dy_calctype"));
    }

    private static String sign(DynamicObject row) {
        return Objects.toString(row.getString("dy_salarystd.currency.sign"), "");
    }

    private static int[] gradeRankRows(int[] rowIndexes, IDataModel model) {
        return Arrays.stream(rowIndexes).filter(r -> isGradeRank(row(model, r))).toArray();
    }

    private static Map<Long, List<Long>> relation(DynamicObject row) {
        String json = row.getString("dy_salargrel");
        return json == null || json.isEmpty() ? Map.of() : JSON.parseObject(json, new TypeReference<Map<Long, List<Long>>>() {
        });
    }

    private static SalaryStdMatchResultNew matchOf(DynamicObject row, Map<Long, Map<Long, SalaryStdMatchResultNew>> matches) {
        return matches.getOrDefault(row.getLong("dy_adjfile.id"), Map.of()).get(row.getLong("dy_standarditem.id"));
    }

    /** The salary standard of the scheme line for the row's (or else the archive's) structure and the item. */
    private static DynamicObject standardOf(DynamicObject row, DynamicObject adjFile, long itemId) {
        DynamicObject scheme = row.get("dy_stdscm") != null ? row.getDynamicObject("dy_stdscm") : adjFile.getDynamicObject("stdscm");
        long structureId = row.get("dy_salarystructure") != null ? row.getLong("dy_salarystructure.id")
            : adjFile.getLong("salarystructure.id");
        if (scheme == null) {
            return null;
        }
        return AdjPersonPackageHelper.schemeLines(scheme, structureId, itemId)
            .map(line -> line.getDynamicObject("salarystandard")).filter(Objects::nonNull).findFirst().orElse(null);
    }

    private static StdAmountAndSalaryCountQueryResult stdLine(DynamicObject row, int rowIndex, boolean byRank,
        List<StdAmountAndSalaryCountQueryResult> results) {
        Long rankId = byRank && row.get("dy_rank") != null ? row.getLong("dy_rank.id") : null;
        if (byRank && rankId == null) {
            return null;
        }
        return results.stream().filter(r -> r.getRowIndex() == rowIndex && Objects.equals(r.getRankId(), rankId))
            .findFirst().orElse(null);
    }

    /** The previous salary in the row's currency. */
    private static BigDecimal baseAmount(IDataModel model, DynamicObject row) {
        BigDecimal preSalary = dec(row.get("dy_presalary"));
        BigDecimal rate = exchangeRate(model, row.getLong("dy_precurrency.id"), row.getLong("dy_currency.id"));
        return preSalary == null || rate == null ? null : preSalary.multiply(rate).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The rate taking an amount from one currency to another: 1 for the same (or an unknown)
     * currency, else the latest rate of the header's table effective on its exchange rate date
     * (bd_exrate: exctable, orgcurrency, currency, excval, effectdate), or the inverse of the
     * opposite rate; null when the table has neither.
     */
    private static BigDecimal exchangeRate(IDataModel model, long fromCurrencyId, long toCurrencyId) {
        if (fromCurrencyId == 0L || toCurrencyId == 0L || fromCurrencyId == toCurrencyId) {
            return BigDecimal.ONE;
        }
        DynamicObject bill = model.getDataEntity();
        BigDecimal direct = tableRate(bill, fromCurrencyId, toCurrencyId);
        if (direct != null) {
            return direct;
        }
        BigDecimal inverse = tableRate(bill, toCurrencyId, fromCurrencyId);
        return inverse == null || inverse.signum() == 0 ? null : BigDecimal.ONE.divide(inverse, 10, RoundingMode.HALF_UP);
    }

    private static BigDecimal tableRate(DynamicObject bill, long fromCurrencyId, long toCurrencyId) {
        String date = bill.getString(DecAdjApprConstants.KEY_EXCHANGERATEDATE);
        QFilter filter = new QFilter("exctable", "=", bill.getLong(DecAdjApprConstants.KEY_EXCTABLE + ".id"))
            .and("orgcurrency", "=", fromCurrencyId).and("currency", "=", toCurrencyId);
        return MemoryDB.query("bd_exrate", filter).stream()
            .filter(rate -> date == null || rate.getString("effectdate").compareTo(date) <= 0)
            .max(Comparator.comparing(rate -> rate.getString("effectdate")))
            .map(rate -> dec(rate.get("excval"))).orElse(null);
    }

    private static void setAmountOfRange(IDataModel model, int rowIndex, BigDecimal base, String rangeKey, String amountKey) {
        BigDecimal range = dec(row(model, rowIndex).get(rangeKey));
        if (range != null) {
            model.setValue(amountKey, base.add(base.multiply(range).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)),
                rowIndex);
        }
    }

    private static void setRangeOfAmount(IDataModel model, int rowIndex, BigDecimal base, int scale, String amountKey,
        String rangeKey) {
        BigDecimal amount = dec(row(model, rowIndex).get(amountKey));
        if (amount != null) {
            model.setValue(rangeKey, percent(amount.subtract(base), base, scale), rowIndex);
        }
    }

    private static BigDecimal percent(BigDecimal part, BigDecimal base, int scale) {
        return part.multiply(BigDecimal.valueOf(100)).divide(base, scale, RoundingMode.HALF_UP);
    }

    private static BigDecimal dec(Object value) {
        return value == null || "".equals(value) ? null : value instanceof BigDecimal ? (BigDecimal)value : new BigDecimal(value.toString());
    }

    private static BigDecimal min(BigDecimal a, BigDecimal b) {
        return a == null ? b : b == null ? a : a.min(b);
    }

    private static BigDecimal max(BigDecimal a, BigDecimal b) {
        return a == null ? b : b == null ? a : a.max(b);
    }
}
