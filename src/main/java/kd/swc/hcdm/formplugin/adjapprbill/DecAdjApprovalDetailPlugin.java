/*
 * Drives the edit form of a salary-adjustment approval bill whose detail entry grid is built at
 * runtime from a field-configuration id passed as a custom parameter. The entity type, the client
 * column metadata and the server grid control are each rebuilt from that configuration and the
 * same cached person type, in getEntityType, loadCustomControlMetas and initialize, so all three
 * must agree on the dynamic field keys. Cell edits reach propertyChanged, which records the
 * changed row and then runs one of two recalculation chains chosen by the bill's attribution type,
 * using per-row change flags to stop repeated recalculation. Persons are added through a
 * multi-select archive list: the bill is saved first, the selection is checked against the header
 * items, then archives are loaded and stored in batches of 500 and the outcome is reported.
 */
package kd.swc.hcdm.formplugin.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.DefaultDecAdjApprSupportPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AfterF7PersonSelectEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.DecAdjPropertyChangeEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.AdjPersonPackageHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.enums.YesOrNoEnum;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.business.helper.DynamicObjectValueHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFileFormHelper;
import kd.swc.hcdm.business.utils.MetaUtils;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.business.tab.UpdateTabNameHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 调薪审批单-编辑插件
 */
public class DecAdjApprovalDetailPlugin extends AbstractFormPlugin implements EntryGridBindDataListener,
        HyperLinkClickListener, BeforeF7SelectListener, EntryGridSetRowDataListener {

    private static Log logger = LogFactory.getLog(DecAdjApprovalDetailPlugin.class);

    // 记录数据是否改变的bitmap，外层key是逻辑行下标，内层map的key是哪一个字段，value是true或者false
    private Map<Integer, Map<String, AtomicBoolean>> entryFieldChangeBitMap = Maps.newConcurrentMap();

    // 添加定调薪人员后关闭回调方法
    private static final String CALLBACKID_CLOSE_ADJF7 = "callbackid_close_adjf7";
    /**
     * Application service used only by initGridConfig, to load the field configuration whose
     * entries decide which dynamic columns start hidden or frozen.
     */
    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory
            .getInstance(AdjApprovalApplicationService.class);
    // 批量加载定调薪档案的批次大小
    private static final int BATCH_SIZE = 500;

    // 添加定调薪人员后判断定调薪项目是否在工资结构中-回调
    private static final String CALLBACKID_STDITEM = "callbackid_stditem";

    /**
     * Page-cache key under which a JSON map from Integer to a set of field keys is stored;
     * putFlagToPropertyCacheMap reads it, adds the batch-copy marker and writes it back.
     */
    private static final String CHANGED_PROPERTY_MAP_CACHE = "changedPropertyMap";
    /**
     * Key put into that cached map to mark that a batch copy of grade or rank changed at least one
     * cell; it is always stored with an empty field set.
     */
    private static final Integer BATCH_COPY_ENTRY_FLAG = -4;

    /**
     * Extension proxy for the person-selection hook, built once per plugin instance;
     * setEntryWithExt calls it on each batch of new person objects before they are saved.
     */
    private HRPluginProxy<IDecAdjApprExtPlugin> afterF7PersonSelectProxy = HRPlugInProxyFactory
            .create(new DefaultDecAdjApprSupportPlugin(), IDecAdjApprExtPlugin.class,
                    "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin#onAfterF7PersonSelect", null);

    /**
     * Bill-level data helper; handleAdjFile uses it to save the whole bill after persons were
     * added, so the new totalperson and isdraft values are stored.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");

    // 缓存，减少数据层访问
    private EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
            MetadataDao.getIdByNumber("hcdm_adjapprbill", MetaCategory.Entity), MetaCategory.Entity);

    /**
     * Runtime type of the person entity, read once per plugin instance and returned by
     * initAdjApprPersonEntityType, so createEntryControl, loadCustomControlMetas and getEntityType
     * all build the dynamic columns from the same type object.
     */
    private DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");

    /**
     * 将指定行的字段改变标识置为true
     *
     * @param rowIndexArr
     * @return 是否有行的标识由false变为true
     */
    private boolean setChangeFlagToTrue(int[] rowIndexArr, String key) {
        boolean setSuccess = false;
        for (int rowIndex : rowIndexArr) {
            // Missing row maps and flags are created on demand, so the first call for a row and
            // key always finds false. Example: rows {3} with key dy_amount return true on the
            // first call and false on every later call, since nothing in this class sets a flag
            // back to false.
            Map<String, AtomicBoolean> rowBitMap = entryFieldChangeBitMap.computeIfAbsent(rowIndex, k -> Maps.newHashMap());
            AtomicBoolean atomicBoolean = rowBitMap.computeIfAbsent(key, k -> new AtomicBoolean());
            // With several rows the result is true as soon as any one row flips from false to
            // true; rows that were already true are left as they are.
            boolean changed = atomicBoolean.get();
            if (!changed) {
                atomicBoolean.getAndSet(true);
                setSuccess = true;
            }
        }
        return setSuccess;
    }

    /**
     * Returns true when any of the given rows already has the flag for the key set. Like
     * setChangeFlagToTrue it inserts empty row maps and false flags for rows or keys not seen yet,
     * so even a read grows entryFieldChangeBitMap, but it never sets a flag itself.
     */
    private boolean getChangeFlag(int[] rowIndexArr, String key) {
        boolean changed = false;
        for (int rowIndex : rowIndexArr) {
            Map<String, AtomicBoolean> rowBitMap = entryFieldChangeBitMap.computeIfAbsent(rowIndex, k -> Maps.newHashMap());
            AtomicBoolean atomicBoolean = rowBitMap.computeIfAbsent(key, k -> new AtomicBoolean());
            if (atomicBoolean.get()) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The grid is replaced before initGridConfig runs, because initGridConfig looks up the control
     * under adjapprdetailentry and casts it to the DecAdjApprEntryGrid type that
     * createEntryControl builds and registers in the view's control index.
     */
    @Override
    public void initialize() {
        // 创建并替换分录控件
        createAndReplaceEntryControl();

        // 初始化动态字段配置
        initGridConfig();

        // 更改金额组件精度
        System.setProperty("checkamountprecision", "true");

        // 模糊搜索属性设置为名称
        final MulBasedataProp stdItemMulBaseDataProp = (MulBasedataProp) this.getModel().getProperty("stditem");
        // The header stditem field is multi-select; its referenced single base-data property gets
        // name as the edit-search property, so typing in the field matches item names.
        final BasedataProp refBaseProp = (BasedataProp) stdItemMulBaseDataProp.getRefBaseProp();
        refBaseProp.setEditSearchProp("name");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        DecAdjApprFormUtils.registerListenerForBaseData(this,
                Arrays.asList(DecAdjApprCreateGridHelper.buildKey("standarditem"),
                        DecAdjApprCreateGridHelper.buildKey("grade"),
                        DecAdjApprCreateGridHelper.buildKey("rank"),
                        DecAdjApprCreateGridHelper.buildKey("frequency"),
                        DecAdjApprCreateGridHelper.buildKey("currency")
                ));
        // Besides the F7 listeners registered above for the five dynamic base-data columns, the
        // grid gets this plugin as row-data listener so batch cell writes reach
        // entryGridSetRowData; bind-data and hyperlink listeners are attached in
        // createEntryControl.
        EntryGrid entryGrid = this.getView().getControl("adjapprdetailentry");
        entryGrid.addSetRowDataListener(this);
    }

    /**
     * 初始化动态字段配置
     */
    private void initGridConfig() {
        // The configuration id comes from the form's custom parameters; in audit viewing
        // loadCustomControlMetas writes it there from the saved bill.
        Long adjFieldCfgId = (Long) this.getView().getFormShowParameter().getCustomParam("adjfieldcfgid");
        DynamicObject adjFieldCfg = adjApprovalApplicationService.getAdjFieldCfgById(adjFieldCfgId);
        DynamicObjectCollection adjFieldCfgEnt = adjFieldCfg.getDynamicObjectCollection("entryentity");
        Set<String> defaultHiddenColumn = Sets.newHashSetWithExpectedSize(adjFieldCfgEnt.size());
        Set<String> defaultFrozenColumn = Sets.newHashSetWithExpectedSize(adjFieldCfgEnt.size());
        Set<String> allColumn = Sets.newHashSetWithExpectedSize(adjFieldCfgEnt.size());
        // Only fields whose default-hidden or default-frozen flag equals "1" enter allColumn, so a
        // field with neither flag gets no configuration row and keeps the grid's defaults.
        for (DynamicObject fieldCfg : adjFieldCfgEnt) {
            boolean hidden = StringUtils.equals(fieldCfg.getString("adjdetailfield.defhidden"), "1");
            boolean frozen = StringUtils.equals(fieldCfg.getString("adjdetailfield.deffrozen"), "1");
            // Field numbers are turned into grid keys through buildKey, the same helper used for
            // the keys registered on the grid, so configuration rows can match the column keys.
            String propertyName =DecAdjApprCreateGridHelper.buildKey(fieldCfg.getString("adjdetailfield.fieldnumber"));
            if (hidden) {
                defaultHiddenColumn.add(propertyName);
                allColumn.add(propertyName);

                // 显示工资标准范围需要隐藏区间
                if ("dy_amountstdrangedisplay".contains(propertyName)) {
                    defaultHiddenColumn.add("dy_amountstdrangedisplay");
                    allColumn.add("dy_amountstdrangedisplay");
                }
            }
            if (frozen) {
                defaultFrozenColumn.add(propertyName);
                allColumn.add(propertyName);
            }
        }
        // This cast depends on initialize having swapped in the grid from createEntryControl
        // before this method runs.
        DecAdjApprEntryGrid grid = (DecAdjApprEntryGrid) this.getControl("adjapprdetailentry");
        HashMap<String, GridConfigurationRow> map = Maps.newHashMapWithExpectedSize(allColumn.size());
        // Each collected key gets one configuration row carrying its hide and freeze flags.
        // Example: field A flagged hidden and frozen and field B flagged frozen give row A with
        // hide and freeze set and row B with freeze set; an empty configuration passes an empty
        // map.
        for (String confField : allColumn) {
            GridConfigurationRow configurationRow = map.get(confField);
            if (configurationRow == null) {
                configurationRow = new GridConfigurationRow();
            }
            configurationRow.setFieldKey(confField);
            map.put(confField, configurationRow);
            if (defaultHiddenColumn.contains(confField)) {
                configurationRow.setHide(true);
            }
            if (defaultFrozenColumn.contains(confField)) {
                configurationRow.setFreeze(true);
            }
        }
        grid.initGridConfig(map);
    }

    private void createAndReplaceEntryControl() {
        EntryGrid grid = createEntryControl();

        // The grid is found inside the advconchildpanelap container of the root view and swapped
        // in at the old grid's position, so layout order is kept; when no control with key
        // adjapprdetailentry is found the index is negative and the new grid is not placed.
        Container entryParentAp = (Container) MetaUtils.findControl(
                ((Container) this.getView().getRootControl()).getItems(), "advconchildpanelap");
        List<Control> subItems = entryParentAp.getItems();
        int index = MetaUtils.findControlIndex(subItems, "adjapprdetailentry");
        if (index >= 0) {
            subItems.set(index, grid);
        }

    }

    /**
     * Builds a DecAdjApprEntryGrid whose columns come from an entry layout generated for the field
     * configuration and the cached person type. It pages 20 rows at a time, replaces any existing
     * items with the generated columns, is added to the view's control index so getControl can
     * find it, and has this plugin attached as bind-data and hyperlink listener before endInit
     * completes it.
     */
    private EntryGrid createEntryControl() {
        final DynamicObjectType objectType = initAdjApprPersonEntityType();
        Long adjFieldCfgId = (Long) this.getView().getFormShowParameter().getCustomParam("adjfieldcfgid");
        EntryAp entryAp = DecAdjApprCreateGridHelper.createEntryAp(entityMetadata, adjFieldCfgId, objectType);
        EntryGrid entryGrid = new DecAdjApprEntryGrid();

        entryGrid.setEntryKey("adjapprdetailentry");
        entryGrid.setKey("adjapprdetailentry");
        entryGrid.setSplitPage(true);
        entryGrid.setPageRow(20);
        entryGrid.getItems().clear();
        entryGrid.getItems().addAll(((Container) entryAp.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(Lists.newArrayList(entryGrid));
        entryGrid.addDataBindListener(this);
        entryGrid.addHyperClickListener(this);
        entryGrid.endInit();
        return entryGrid;
    }

    /**
     * Limits the choices for dy_standarditem to items of the row's salary scheme that belong to
     * the row's salary structure, minus items this bill already stores in the database for the
     * same archive. A row without a scheme returns before any filter is set, so its choices stay
     * unrestricted.
     */
    public void beforeSetItemValue(BeforeSetItemValueEventArgs beforeSetItemValueEventArgs) {
        IDataEntityProperty property = beforeSetItemValueEventArgs.getProperty();
        String propertyName = property.getName();
        // 定调薪项目 需要重新设置值filter，只展示该行工资结构中的定调薪项目
        if ("dy_standarditem".equals(propertyName)) {
            DynamicObject entryRow = beforeSetItemValueEventArgs.getDataEntity();
            Long salaryStructureId = entryRow.getLong("dy_salarystructure.id");
            DynamicObject stdScmDyObj = entryRow.getDynamicObject("dy_stdscm");
            if (Objects.isNull(stdScmDyObj)) {
                return;
            }
            // 筛选过滤无关的定调新项目
            Set<Long> itemIdList = Sets.newHashSetWithExpectedSize(16);
            // Example: scheme entries (structure 1, item 10), (1, 11) and (2, 12) with row
            // structure 1 give {10, 11}; if the database already has item 11 for this bill and
            // archive, the filter becomes id in {10}, and when nothing is left it is an in-filter
            // over an empty set.
            DynamicObjectCollection entryEntity = stdScmDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDyObj : entryEntity) {
                long structureId = entryDyObj.getLong("salstructurent.id");
                Long standardItemId = entryDyObj.getLong("standarditem.id");
                if (salaryStructureId == structureId) {
                    itemIdList.add(standardItemId);
                }
            }

            Long adjFileId = entryRow.getLong("dy_adjfile.id");
            AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
            Long pkValue = (Long)this.getModel().getDataEntity().getPkValue();
            // The database query is scoped by this bill's primary key and the row's archive id, so
            // items of other archives on the same bill do not shrink the list.
            adjApprPerQueryParam.setAdjApprBillIds(Lists.newArrayList(pkValue));
            adjApprPerQueryParam.setAdjFileIds(Sets.newHashSet(adjFileId));
            // 再过滤掉数据库里已有的
            DynamicObject[] adjPersonDbObjs = DecAdjApprGridHelper.getAdjApprPersonData("id, entryentity, entryentity.id, entryentity.standarditem", adjApprPerQueryParam);
            List<Long> stdItemList = new ArrayList<>(10);
            Arrays.asList(adjPersonDbObjs).forEach(
                    dyObj -> dyObj.getDynamicObjectCollection("entryentity").forEach(
                            entryObj -> stdItemList.add(entryObj.getLong("standarditem.id"))));
            itemIdList.removeIf(item -> stdItemList.contains(item));
            final QFilter qFilter = new QFilter("id", "in", itemIdList);
            beforeSetItemValueEventArgs.setQFilters(Lists.newArrayList(qFilter));
        }
    }

    /**
     * Handles batch cell writes on the grid: a write that touches dy_grade or dy_rank is applied
     * by batchCopyGradeAndRank between beginInit and endInit, while one that touches
     * dy_standarditem only triggers a save of changed entry rows.
     */
    @Override
    public void entryGridSetRowData(EntryGridSetRowDataEvent event) {
        Map<String, List<Tuple<Integer, Object>>> columnMap=event.getValues();

        if (columnMap != null && !columnMap.isEmpty()) {
            Set<String> beCopyColumnKeys = columnMap.keySet();
            if (beCopyColumnKeys.contains("dy_grade")
                    || beCopyColumnKeys.contains("dy_rank")) {
                // 批量复制级别、档级前设置复制标识
                putFlagIfCopyOrClearEntryData(columnMap);
                // putFlagIfCopyOrClearEntryData runs before the copy, while the rows still hold
                // their old values, because it compares the old cell contents with the incoming
                // ones.
                this.getModel().beginInit();
                DecAdjApprFormUtils.batchCopyGradeAndRank(columnMap, this.getView());
                // After the copy every column's value list is emptied, so the event carries no
                // values onward once this handler has applied them itself.
                columnMap.keySet().stream().forEach(key -> columnMap.get(key).clear());
                this.getModel().endInit();
                // Saving the copied rows is deferred to clientCallBack under the name
                // batchCopyFlag, so it happens after the copied values are in the model.
                this.getView().addClientCallBack("batchCopyFlag");
            } else if (beCopyColumnKeys.contains("dy_standarditem")) {
                // 保存变更的分录数据
                DecAdjApprFormUtils.saveAdjApprChangedEntryRows(this.getView(), this.getModel());
            }
        }
    }

    /**
     * Sets the batch-copy marker in the cached change map when at least one incoming cell differs
     * from the row: an empty cell receiving a non-null value counts, and a base-data cell counts
     * when its name differs from the incoming value's text. A cell holding anything other than
     * base data never sets the marker. Example: a row whose dy_grade is named G3 receiving "G4"
     * sets it, receiving "G3" does not.
     */
    private void putFlagIfCopyOrClearEntryData(Map<String, List<Tuple<Integer, Object>>> columnMap) {
        for (Map.Entry<String, List<Tuple<Integer, Object>>> columnEntry : columnMap.entrySet()) {
            String columnEntryKey = columnEntry.getKey();
            List<Tuple<Integer, Object>> columnEntryValue = columnEntry.getValue();
            for (Tuple<Integer, Object> tuple : columnEntryValue) {
                Integer rowIndex = tuple.item1;
                Object value = tuple.item2;
                // 判断原始行数据与value值不一样时才应该放入CHANGED_PROPERTY_MAP
                DynamicObject billEntryRow = this.getModel().getEntryRowEntity("adjapprdetailentry", rowIndex);
                Object entryColumnData = billEntryRow.get(columnEntryKey);
                if (Objects.isNull(entryColumnData)) {
                    if (!Objects.isNull(value)) {
                        putFlagToPropertyCacheMap();
                    }
                } else {
                    Object columnValue = null;
                    if (entryColumnData instanceof DynamicObject) {
                        columnValue = ((DynamicObject)entryColumnData).getString("name");
                    }
                    if (Objects.nonNull(columnValue) && !columnValue.toString().equals(value)) {
                        putFlagToPropertyCacheMap();
                    }
                }
            }
        }
    }

    /**
     * Reads the cached change map, puts BATCH_COPY_ENTRY_FLAG with an empty set (replacing any set
     * already under that key) and writes the map back as JSON; when the cache is absent or the map
     * empty, a fresh map holding only the marker is stored. Calling it several times during one
     * copy therefore leaves the same result as calling it once.
     */
    private void putFlagToPropertyCacheMap() {
        IPageCache pageCache = this.getView().getPageCache();
        Map<Integer, Set<String>> changedPropertyMap = JSON.parseObject(
                pageCache.get(CHANGED_PROPERTY_MAP_CACHE), new TypeReference<Map<Integer, Set<String>>>() {
                }, Feature.OrderedField);
        if (MapUtils.isNotEmpty(changedPropertyMap)) {
            changedPropertyMap.put(BATCH_COPY_ENTRY_FLAG, new HashSet<String>());
        } else {
            changedPropertyMap = new HashMap<>();
            changedPropertyMap.put(BATCH_COPY_ENTRY_FLAG, new HashSet<String>());
        }
        pageCache.put(CHANGED_PROPERTY_MAP_CACHE, JSON.toJSONString(changedPropertyMap));
    }

    /**
     * Second half of a grade or rank batch copy: saves the changed entry rows, removes the
     * changedEntryRow cache so those rows are not treated as pending again, and redraws the grid.
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String name = e.getName();
        if ("batchCopyFlag".equals(name)) {
            DecAdjApprFormUtils.saveAdjApprChangedEntryRows(this.getView(), this.getModel());
            this.getView().getPageCache().remove("changedEntryRow");
            this.getView().updateView("adjapprdetailentry");
        }
    }

    /**
     * Supplies the client with the column metadata of the dynamic grid, built from the same field
     * configuration and person type as the server-side grid. In audit viewing the bill is read
     * first and its attribution type and configuration id are written into the show parameter,
     * where later handlers read them back through getCustomParam.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        FormShowParameter formShowParam = (FormShowParameter) args.getSource();
        boolean auditViewer = DecAdjApprFormUtils.isAuditView(formShowParam);
        if (auditViewer) {
            BillShowParameter billShowParameter = (BillShowParameter) formShowParam;
            DynamicObject adjApprBill = getAdjApprBill(billShowParameter);
            billShowParameter.setCustomParam("attributiontype", adjApprBill.getString("salaryadjrsn.attributiontype"));
            billShowParameter.setCustomParam("adjfieldcfgid", adjApprBill.getLong("adjfieldcfg.id"));
        }
        Long adjFieldCfgId = (Long) formShowParam.getCustomParam("adjfieldcfgid");
        final DynamicObjectType entityType = initAdjApprPersonEntityType();
        final EntryAp entryAp = DecAdjApprCreateGridHelper.createEntryAp(entityMetadata, adjFieldCfgId, entityType);
        // Only the columns part of the generated control description is sent, attached to the
        // existing control id adjapprdetailentry.
        Object columns = entryAp.createControl().get("columns");
        Map<String, Object> mapEntry = new HashMap<>();
        mapEntry.put("id", "adjapprdetailentry");
        mapEntry.put("columns", columns);
        args.getItems().add(mapEntry);
    }

    /**
     * Loads just the attribution type of the bill's adjustment reason and its field configuration,
     * for the bill whose primary key the show parameter carries.
     */
    private DynamicObject getAdjApprBill(BillShowParameter billShowParameter) {
        Object pkId = billShowParameter.getPkId();
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        return serviceHelper.queryOne("salaryadjrsn.attributiontype, adjfieldcfg", pkId);
    }

    /**
     * Replaces the bill's entity type with a clone that carries the dynamic entry properties for
     * the configured fields and labels renamed for the attribution type; the original type is only
     * read. A clone failure is rethrown as KDBizException with an empty error code.
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        MainEntityType oldMainType = args.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException e1) {
            throw new KDBizException(e1, new ErrorCode("", e1.getMessage()));
        }

        EntityType billEntryEntityType = (EntityType) newMainType.getAllEntities().get("adjapprdetailentry");

        Long adjFieldCfgId = (Long) this.getView().getFormShowParameter().getCustomParam("adjfieldcfgid");

        // 修改分录名称和主实体总金额名称
        modifyEntryPanelApInfo(newMainType, billEntryEntityType);

        final DynamicObjectType entityType = initAdjApprPersonEntityType();
        // Dynamic properties are registered on the cloned entry type with the same configuration
        // id and person type used to build the grid, so model fields and grid columns line up.
        DecAdjApprCreateGridHelper.registerProp(billEntryEntityType, adjFieldCfgId, entityType);
        args.setNewEntityType(newMainType);
    }

    /**
     * 修改分录名称和主实体总金额名称
     *
     * @param newMainType
     *            主实体类型
     * @param billEntryEntityType
     *            分录类型
     */
    private void modifyEntryPanelApInfo(MainEntityType newMainType, EntityType billEntryEntityType) {
        // The attribution type's display name is inserted into both labels: a type displayed as X
        // gives the entry title "X明细信息" and the total-amount label "X总金额".
        final String attributionType = (String) this.getView().getFormShowParameter().getCustomParam("attributiontype");
        final String entryDisplayName =
                String.format(Locale.ROOT, ResManager.loadKDString("%1$s明细信息", "DecAdjApprovalDetailPlugin_0", "swc-hcdm-formplugin"),
                        AdjAttributionType.getByCode(attributionType).getDisplayName());
        billEntryEntityType.setDisplayName(new LocaleString(entryDisplayName));
        // Besides the cloned type, the display name of the current model's entry property is
        // changed in place, so the running model shows the same title.
        LocaleString localeString = this.getModel().getProperty("adjapprdetailentry").getDisplayName();
        localeString.setLocaleValue(entryDisplayName);

        final DynamicProperty totalAmountProperty = ((EntityType) newMainType.getAllEntities().get("hcdm_adjapprbill"))
                .getProperty("totalamount");
        final String totalAmountDisplayName =
                String.format(Locale.ROOT, ResManager.loadKDString("%1$s总金额", "DecAdjApprovalDetailPlugin_1", "swc-hcdm-formplugin"),
                        AdjAttributionType.getByCode(attributionType).getDisplayName());
        totalAmountProperty.setDisplayName(new LocaleString(totalAmountDisplayName));
    }

    @Override
    public void entryGridBindData(EntryGridBindDataEvent event) {
        // Indexes of the rows being bound are collected once and passed to all per-row helpers
        // below.
        final int[] rowIndexes = event.getRows().stream().mapToInt(RowDataEntity::getRowIndex).toArray();
        String attributionType = DecAdjApprGridHelper.getAttributionType(this.getModel());
        DynamicObject billEntity = this.getModel().getDataEntity();
        String auditStatus = billEntity.getString("auditstatus");
        String billStatus = billEntity.getString("billstatus");
        // Three cases: audit viewing, which only changes editability when auditstatus is B; normal
        // editing when auditstatus is neither B nor C and billstatus is not E, which opens the
        // entry; and any other state, which makes the whole entry read-only. The colour, totals
        // and column-lock steps at the end run in every case.
        if (DecAdjApprFormUtils.isAuditView(this.getView().getFormShowParameter())) {
            if (StringUtils.equals(auditStatus, "B")) {
                // 审核查看时按归属类型设置分录字段可编辑性
                for (RowDataEntity row : event.getRows()) {
                    int rowIndex = row.getRowIndex();
                    // For attribution types other than the decision type, the ratio and amount
                    // field groups are locked and calctype, currency, reason, remark and amount
                    // are opened; for the decision type, and when no type is known, currency,
                    // remark and amount are locked instead.
                    if (attributionType != null && !AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                        DecAdjApprFormUtils.setEnable(this.getView(), false, rowIndex,
                                DecAdjApprFormUtils.ratioEnableFields.toArray(new String[0]));
                        DecAdjApprFormUtils.setEnable(this.getView(), false, rowIndex,
                                DecAdjApprFormUtils.amountEnableFields.toArray(new String[0]));
                        DecAdjApprFormUtils.setEnable(this.getView(), true, rowIndex,
                                DecAdjApprCreateGridHelper.buildKey("calctype")
                                , DecAdjApprCreateGridHelper.buildKey("currency")
                                , DecAdjApprCreateGridHelper.buildKey(DecAdjApprConstants.KEY_REASON)
                                , DecAdjApprCreateGridHelper.buildKey(DecAdjApprConstants.KEY_REMARK)
                                , DecAdjApprCreateGridHelper.buildKey("amount"));
                    } else {
                        DecAdjApprFormUtils.setEnable(this.getView(), false, rowIndex,
                                DecAdjApprCreateGridHelper.buildKey("currency")
                                , DecAdjApprCreateGridHelper.buildKey(DecAdjApprConstants.KEY_REMARK)
                                , DecAdjApprCreateGridHelper.buildKey("amount"));
                    }
                }
                // 已经计算过的结果字段区间和金额不可修改
                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                    // In audit viewing the adjustment type passes actualrange and actualamount to
                    // a separate overload of setFieldEnableWithCalcType, unlike the editing path,
                    // which uses the overload without field lists.
                    DecAdjApprFormUtils.setFieldEnableWithCalcType(rowIndexes,
                            Lists.newArrayList(DecAdjApprCreateGridHelper.buildKey("actualrange")),
                            Lists.newArrayList(DecAdjApprCreateGridHelper.buildKey("actualamount")),
                            this.getModel(), this.getView());
                }
            }
        } else if (!StringUtils.equals(auditStatus, "B")
                && !StringUtils.equals(auditStatus, "C")
                && !StringUtils.equals(billStatus, "E")) {
            // 非审核通过、审核中且非审核不通过时分录可编辑
            this.getView().setEnable(true, "adjapprdetailentry");
            // 调薪类型按计算类型设置字段可编辑性
            if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                DecAdjApprFormUtils.setFieldEnableWithCalcType(rowIndexes,
                        this.getModel(), this.getView());
            }
        } else {
            this.getView().setEnable(false, "adjapprdetailentry");
        }
        // 设置超标类型列颜色
        DecAdjApprFormUtils.setOverStdTypeColumnColor(rowIndexes, this.getView(), this.getModel());
        // 合计行显示金额或该行结果
        DecAdjApprFormUtils.formatAmountResult(this.getView());
        // 合计行显示人数
        DecAdjApprFormUtils.showPersonNumber(this.getView());
        // 频率字段未选中定调薪项目不可编辑
        DecAdjApprFormUtils.setFrequencyEntryColumnLock(rowIndexes, this.getView(), this.getModel());
        // 未设置档级时锁定档级列
        DecAdjApprFormUtils.setNoSetRankEntryColumnLock(rowIndexes, this.getView(), this.getModel());
    }

    /**
     * Relabels panels and buttons, hides controls and sets the exchange-rate tip according to the
     * attribution type before data is shown; in audit viewing the type is read from the saved bill
     * instead of the custom parameter. The elapsed time is logged.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        long startTime = System.currentTimeMillis();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String attributionType = (String) formShowParameter.getCustomParam("attributiontype");
        boolean auditViewer = DecAdjApprFormUtils.isAuditView(formShowParameter);
        if (auditViewer) {
            BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
            DynamicObject adjApprBill = getAdjApprBill(billShowParameter);
            // 审核查看时从单据读取归属类型
            attributionType = adjApprBill.getString("salaryadjrsn.attributiontype");
        }
        // 根据归属类型修改分录名称、按钮名称、控件显示及汇率日期提示
        DecAdjApprFormUtils.changeAdjEntryPanelLabelName(attributionType, this.getView());
        DecAdjApprFormUtils.changeAdjEntryPanelName(attributionType, this.getView());
        DecAdjApprFormUtils.changeAdjEntryOperateButtonName(attributionType, this.getView());
        DecAdjApprFormUtils.hideControl(attributionType, this.getView());
        DecAdjApprFormUtils.changeExchangeRateDateTips(attributionType, this.getView());
        // 设置标签以支持平台tabsnapshot
        UpdateTabNameHelper.updateTabName(this.getView(), "billno");

        logger.info("before bind data 1 use time:{}", System.currentTimeMillis() - startTime);
    }

    /**
     * Passes the entry key as EXPORT_ENTRYKEY and as entrykey, and the form's own page id as
     * main_page, through custom parameters before the form opens.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParam = (FormShowParameter) args.getSource();
        formShowParam.setCustomParam("EXPORT_ENTRYKEY", "adjapprdetailentry");
        // 传递主页面ID
        formShowParam.setCustomParam("main_page", formShowParam.getPageId());
        formShowParam.setCustomParam("entrykey", "adjapprdetailentry");
    }

    /**
     * Dispatches by dynamic column: standard item, grade and rank get computed filters; frequency
     * is checked against the country and the picker is cancelled when checkInvalidAndSetFilter
     * returns true, otherwise it is single-select; currency is only forced to single selection.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        final String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // 定调薪项目只展示该行工资结构中的定调薪项目
        if (StringUtils.equals(fieldKey, DecAdjApprCreateGridHelper.buildKey("standarditem"))) {
            beforeF7SelectStandardItem(beforeF7SelectEvent);
        } else if (StringUtils.equals(fieldKey, DecAdjApprCreateGridHelper.buildKey("grade"))) {
            beforeF7SelectEntryGradeOrRank(beforeF7SelectEvent, "grade");
        } else if (StringUtils.equals(fieldKey, DecAdjApprCreateGridHelper.buildKey("rank"))) {
            beforeF7SelectEntryGradeOrRank(beforeF7SelectEvent, "rank");
            // 频率F7校验国别，币别不校验国别
        } else if (StringUtils.equals(fieldKey, DecAdjApprCreateGridHelper.buildKey("frequency"))) {
            if (CountryHelper.checkInvalidAndSetFilter(this, beforeF7SelectEvent.getProperty(), null,
                    beforeF7SelectEvent.getCustomQFilters(), true)) {
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            final ListShowParameter fp = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            fp.setMultiSelect(false);
        } else if (StringUtils.equals(fieldKey, DecAdjApprCreateGridHelper.buildKey("currency"))) {
            final ListShowParameter fp = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            fp.setMultiSelect(false);
        }
    }

    /**
     * Restricts the grade and rank pickers using the row's salary standard and its dy_salargrel
     * JSON, which maps each grade id to the list of rank ids allowed with it.
     */
    private void beforeF7SelectEntryGradeOrRank(BeforeF7SelectEvent beforeF7SelectEvent, String selectFlag) {
        Integer row = beforeF7SelectEvent.getRow();
        DynamicObject currentRowDy = this.getModel().getEntryRowEntity("adjapprdetailentry", row);
        DynamicObject salaryStdDyObj = currentRowDy.getDynamicObject("dy_salarystd");

        // 当工资标准为空时，级别、档级F7为空
        if (Objects.isNull(salaryStdDyObj)) {
            // The filter 1 != 1 is always false, so the picker opens with no rows instead of being
            // cancelled.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("1", "!=", 1));
            return;
        }

        Long salaryStandardId = currentRowDy.getLong("dy_salarystd.id");
        String salaryToGradeAndRankRel = currentRowDy.getString("dy_salargrel");

        // 当工资标准与级别、档级关系为空时，不打开F7
        if (StringUtils.isEmpty(salaryToGradeAndRankRel)) {
            // An empty relation cancels the picker outright, unlike the missing-standard case
            // above, which opens an empty list.
            beforeF7SelectEvent.setCancel(true);
            return;
        }

        // Example: {"101":[201,202],"102":[203]} lets the grade picker show ids 101 and 102, and
        // with grade 102 on the row the rank picker shows only 203. The keys are read as Long so
        // they match the id taken from the row's grade.
        Map<Long, List<Long>> matchRangeMap = JSON.parseObject(salaryToGradeAndRankRel,
                new TypeReference<Map<Long, List<Long>>>() {}, Feature.OrderedField);

        List<Long> gradeIdList = new ArrayList<>(10);
        matchRangeMap.keySet().forEach(gradeId -> gradeIdList.add(gradeId));

        beforeF7SelectEvent.addCustomQFilter(new QFilter("salarystandardid", "=", salaryStandardId));
        ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        ListFilterParameter listFilterParameter = formShowParameter.getListFilterParameter();
        // Both pickers are also filtered to the row's salary standard and sorted by entryseq
        // ascending.
        listFilterParameter.setOrderBy("entryseq asc");

        if ("grade".equals(selectFlag)) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", gradeIdList));
        } else {
            // 当级别为空时，档级F7为空
            DynamicObject gradeEntry = currentRowDy.getDynamicObject("dy_grade");
            if (gradeEntry != null) {
                Long gradeId = gradeEntry.getLong("id");
                List<Long> rankIdList = matchRangeMap.get(gradeId);
                logger.info("select gradeId={}, rankIdList={} ", gradeId, JSON.toJSONString(rankIdList));
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", rankIdList));
            } else {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("1", "!=", 1));
            }
        }
    }

    /**
     * Offers only items of the row's archive that are still free: the archive's own item ids,
     * minus items on page rows of the same archive, minus items stored in the database for this
     * bill and archive that no page row represents. The picker is single-select.
     */
    private void beforeF7SelectStandardItem(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        showParameter.setMultiSelect(false);
        // 获取分录当前行的行号
        Integer currentRowIndex = beforeF7SelectEvent.getRow();
        DynamicObjectCollection billEntryRows = getModel().getEntryEntity("adjapprdetailentry");
        // 当前行的档案
        DynamicObject adjFileDynamicObj = (DynamicObject)getModel().getValue("dy_adjfile", currentRowIndex);
        Map<Object, DynamicObject> fileObjMap = new HashMap<>(1);
        Long adjFileId = adjFileDynamicObj.getLong("id");
        fileObjMap.put(adjFileId, adjFileDynamicObj);
        // 查询定调薪档案下原有明细数据的定调薪项目ID
        List<AddFileReturnData> addAdjFileReturnDataList = DecAdjApprGridHelper.getAddAdjFileReturnData(fileObjMap);
        List<Long> standardItemIdList = addAdjFileReturnDataList.stream().map(AddFileReturnData::getStandardItemId)
            .collect(Collectors.toList());
        logger.info("adjfile query standard item ids is {}", standardItemIdList.toString());
        // 查询页面上已有明细数据的结构项目ID
        List<Long> pageStdItemIds = new ArrayList<>(billEntryRows.size());
        for (int rowIndex = 0; rowIndex < billEntryRows.size(); rowIndex++) {
            DynamicObject billEntryRow = billEntryRows.get(rowIndex);
            DynamicObject rowDynamicObj = billEntryRow.getDynamicObject("dy_adjfile");
            DynamicObject stdItemDynamicObj = billEntryRow.getDynamicObject("dy_standarditem");
            // Rows without a standard item are skipped, and rows of other archives are excluded by
            // comparing archive ids.
            if (Objects.nonNull(stdItemDynamicObj) && adjFileDynamicObj.getLong("id") == rowDynamicObj.getLong("id")) {
                pageStdItemIds.add(stdItemDynamicObj.getLong("id"));
            }
        }
        logger.info("page standard item ids is {}", pageStdItemIds.toString());

        List<Long> dbStdItemIds = new ArrayList<>(billEntryRows.size());
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        Long pkValue = (Long)this.getModel().getDataEntity().getPkValue();
        adjApprPerQueryParam.setAdjApprBillIds(Lists.newArrayList(pkValue));
        adjApprPerQueryParam.setAdjFileIds(Sets.newHashSet(adjFileId));
        // 查询数据库已有定调薪项目ID（忽略页上)
        DynamicObject[] adjPersonDbObjs = DecAdjApprGridHelper.getAdjApprPersonData("id, entryentity, entryentity.id, entryentity.standarditem", adjApprPerQueryParam);
        // Database entries whose id equals some page row's adjperentryid are dropped first,
        // because that page row's current item is already in pageStdItemIds and the stored value
        // may differ. Example: archive items [10, 11, 12]; a page row with adjperentryid 501 holds
        // 10; the database has 501 with 11 and 502 with 12; the filter becomes [10, 11, 12] minus
        // [10] minus [12], which is [11].
        List<Long> adjPersonEntryIdList = billEntryRows.stream()
                .filter(item -> item.getLong("dy_adjfile.id") == adjFileId)
                .map(item -> item.getLong("adjperentryid")).collect(Collectors.toList());
        Arrays.asList(adjPersonDbObjs).forEach(dyObj -> dyObj.getDynamicObjectCollection("entryentity").removeIf(entryObj -> adjPersonEntryIdList.contains(entryObj.getLong("id"))));
        Arrays.asList(adjPersonDbObjs).forEach(dyObj -> dyObj.getDynamicObjectCollection("entryentity")
                .forEach(entryObj -> dbStdItemIds.add(entryObj.getLong("standarditem.id"))));
        logger.info("db standard item ids is {}", dbStdItemIds.toString());
        standardItemIdList.removeAll(pageStdItemIds);
        standardItemIdList.removeAll(dbStdItemIds);
        logger.info("left standard item ids is {}", standardItemIdList.toString());

        beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", standardItemIdList));
    }

    /**
     * Only the first change-set entry's row is used, so every recalculation below works on one
     * row. Fields of the detail entry are first recorded as changed rows for later saving, while
     * header fields skip that step; the attribution type then selects the decision chain or the
     * adjustment chain.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        int[] rowIndexes = {args.getChangeSet()[0].getRowIndex()};
        // 归属类型
        String attributionType = DecAdjApprGridHelper.getAttributionType(this.getModel());
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        final EntityType adjBillEntityType = (EntityType)dataEntityType.getAllEntities().get("adjapprdetailentry");
        Map<String, IDataEntityProperty> adjBillPropertyMap = adjBillEntityType.getFields();
        // 分录字段变化时记录变更行，以便保存
        if (!Objects.isNull(adjBillPropertyMap.get(propertyName))) {
            DecAdjApprFormUtils.collectChangeRowIndex(rowIndexes, this.getView());
        }
        // 决策计算逻辑
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            calDataAfterDecChange(propertyName, rowIndexes, attributionType);
        } else {
            // 薪调计算逻辑
            calDataAfterAdjChange(propertyName, rowIndexes, attributionType);
        }
    }

    /**
     * Adjustment chain: each changed field maps to a fixed sequence of helper calls. The
     * dy_amount, dy_actualamount, dy_actualrange, dy_grade and dy_rank branches run only on the
     * first change of that field for the row, and several branches stop early when an extension
     * disables property changes. Both suggested range bounds use calcWithSuggestRange and both
     * suggested amount bounds calcWithSuggestAmount.
     */
    private void calDataAfterAdjChange(String propertyName, int[] rowIndexes, String attributionType) {
        DynamicObject billEntryRow = this.getModel().getEntryRowEntity("adjapprdetailentry", rowIndexes[0]);
        if ("dy_standarditem".equals(propertyName)) {
            // Dependent data is cleared before the empty check, so removing the item also leaves
            // the row without its old match results.
            DecAdjApprFormUtils.clearItemRelateInfo(rowIndexes, this.getModel());
            if (billEntryRow.getDynamicObject("dy_standarditem") == null) {
                return;
            }
            // 设置上次调薪信息里面包含可能会修改当前调薪基准金额或区间（根据上次调薪），必须优先设置
            DecAdjApprFormUtils.setLastAdjInfo(rowIndexes, this.getModel());

            // 先触发扩展，被替代则跳过后续业务流程
            if (isTriggerPropertyChangeWithExt()) {
                return;
            }
            // Match results are fetched once and shared by setStdRelationInfo,
            // setPersonMatchRangeInfo and the grade-rank fill, so all three work from the same
            // lookup.
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = DecAdjApprFormUtils.getMatchStdResult(rowIndexes, this.getModel());
            logger.info("adj entry stditem change match std result={}", JSON.toJSONString(matchStdResult));
            DecAdjApprFormUtils.setStdRelationInfo(rowIndexes, this.getModel(), matchStdResult);
            DecAdjApprFormUtils.setStdScmEntryInfo(rowIndexes, this.getModel());
            DecAdjApprFormUtils.setPersonMatchRangeInfo(rowIndexes, this.getModel(), matchStdResult);
            String calType = billEntryRow.getString("dy_calctype");
            if (CalcType.GRADE_RANK.getCode().equals(calType)) {
                // 设置匹配信息(计算类型需具体指定级别、档级)
                setEntryRowDataIfCalTypeIsGradeRank(rowIndexes, matchStdResult);
            }
            // 未设置档级时锁定档级列
            DecAdjApprFormUtils.setNoSetRankEntryColumnLock(rowIndexes, this.getView(), this.getModel());
            // 频率字段未选中定调薪项目不可编辑
            DecAdjApprFormUtils.setFrequencyEntryColumnLock(rowIndexes, this.getView(), this.getModel());
            DecAdjApprFormUtils.updateCellFmt(rowIndexes, this.getView(), Lists.newArrayList("dy_presalary"));
        } else if ("dy_suggestminrange".equals(propertyName)) {
            // 拟调整范围最小值
            DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithSuggestRange", rowIndexes, this.getModel(), null);
        } else if ("dy_suggestmaxrange".equals(propertyName)) {
            // 拟调整范围最大值
            DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithSuggestRange", rowIndexes, this.getModel(), null);
        } else if ("dy_suggestminamount".equals(propertyName)) {
            // 拟调整金额最小值
            DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithSuggestAmount", rowIndexes, this.getModel(), null);
        } else if ("dy_suggestmaxamount".equals(propertyName)) {
            // 拟调整金额最大值
            DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithSuggestAmount", rowIndexes, this.getModel(), null);
        } else if ("dy_actualamount".equals(propertyName)) {
            // 实际调整金额
            boolean firstChange = setChangeFlagToTrue(rowIndexes, "dy_actualamount");
            // Within this plugin instance the actual-amount recalculation runs at most once per
            // row, since the flag set just above is never cleared here.
            if (firstChange) {
                DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithActualAmount", rowIndexes, this.getModel(), null);
            }
        } else if ("dy_actualrange".equals(propertyName)) {
            // 实际调整范围
            boolean firstChange = setChangeFlagToTrue(rowIndexes, "dy_actualrange");
            // 避免计算实际金额时再次改变区间而重复计算
            if (firstChange) {
                BigDecimal preSalary = (BigDecimal) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, "dy_presalary", null);
                // 基准金额没有的数据过滤
                if (preSalary != null) {
                    // Rows without a base amount in dy_presalary are not recalculated from the
                    // range, although their flag has already been set.
                    DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithActualRange", rowIndexes, this.getModel(), null);
                }
            }
        } else if ("dy_amount".equals(propertyName)) {

            // The extension check comes before the flag, so a suppressed change does not use up
            // the row's first-change flag for dy_amount.
            if (isTriggerPropertyChangeWithExt()) {
                return;
            }

            boolean firstChange = setChangeFlagToTrue(rowIndexes, "dy_amount");
            if (firstChange) {
                String calType = billEntryRow.getString("dy_calctype");
                // 特殊处理从级别档级选择带出金额的情况
                if (CalcType.GRADE_RANK.getCode().equals(calType)) {
                    // In grade-rank mode the logical amount is set before the derived fields, the
                    // reverse of the other path below, where setAdjCalcFieldAfter runs first and
                    // setLogicAmount after the actual-value calculation.
                    DecAdjApprFormUtils.setLogicAmount(rowIndexes, this.getModel());
                    // 计算动态字段
                    DecAdjApprFormUtils.setCalcFieldAfter(rowIndexes, this.getModel());

                    boolean actualRangeHasChanged = getChangeFlag(rowIndexes, "dy_actualrange");
                    boolean actualAmountHasChanged = getChangeFlag(rowIndexes, "dy_actualamount");
                    // The actual range and amount are recalculated when either flag is still
                    // unset. Both flags are set first, so if calcWithAmount writes those fields
                    // and raises their change events, the dy_actualrange and dy_actualamount
                    // branches see firstChange false and skip their own calculation. Example:
                    // range already flagged, amount not, still runs the calculation once.
                    if (!actualRangeHasChanged || !actualAmountHasChanged) {
                        setChangeFlagToTrue(rowIndexes, "dy_actualrange");
                        setChangeFlagToTrue(rowIndexes, "dy_actualamount");
                        DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithAmount", rowIndexes, this.getModel(), null);
                    }
                    // 设置对比关系
                    DecAdjApprFormUtils.setOverStandardType(rowIndexes, this.getView(), this.getModel());
                    // 金额变化后更新合计行显示
                    DecAdjApprFormUtils.updateFormatAmountResult(this.getView(), attributionType);
                    DecAdjApprFormUtils.updateCellFmt(rowIndexes, this.getView(), Lists.newArrayList("dy_amount"));
                    // Grade-rank handling ends here, so the non-grade-rank steps below do not run
                    // for it.
                    return;
                }
                // 数字改变了，可能影响其他动态字段的计算，依次触发动态字段计算
                // 调薪数据先设置其他动态字段
                DecAdjApprFormUtils.setAdjCalcFieldAfter(rowIndexes, this.getModel());

                boolean actualRangeHasChanged = getChangeFlag(rowIndexes, "dy_actualrange");
                boolean actualAmountHasChanged = getChangeFlag(rowIndexes, "dy_actualamount");
                if (!actualRangeHasChanged || !actualAmountHasChanged) {
                    setChangeFlagToTrue(rowIndexes, "dy_actualrange");
                    setChangeFlagToTrue(rowIndexes, "dy_actualamount");
                    DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithAmount", rowIndexes, this.getModel(), null);
                }
                // 再设置逻辑金额
                DecAdjApprFormUtils.setLogicAmount(rowIndexes, this.getModel());
                // 设置对比关系
                DecAdjApprFormUtils.setOverStandardType(rowIndexes, this.getView(), this.getModel());
                // 金额变化后更新合计行显示
                DecAdjApprFormUtils.updateFormatAmountResult(this.getView(), attributionType);
            }

        } else if ("dy_calctype".equals(propertyName)) {

            if (isTriggerPropertyChangeWithExt()) {
                return;
            }
            // 获取匹配结果
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = DecAdjApprFormUtils.getMatchStdResult(rowIndexes, this.getModel());
            logger.info("adj entry calctype change match std result={}", JSON.toJSONString(matchStdResult));

            // The match result above is only used when the new mode is grade-rank: leaving that
            // mode recalculates through calDataWhenAdjCurrencyChange, entering it refills grade,
            // rank and amounts through setEntryRowDataIfCalTypeIsGradeRank.
            String calType = billEntryRow.getString("dy_calctype");
            // 非级别档级计算类型按币别重新计算
            if (!CalcType.GRADE_RANK.getCode().equals(calType)) {
                DecAdjApprFormUtils.calDataWhenAdjCurrencyChange(rowIndexes, this.getView());
            }
            if (CalcType.GRADE_RANK.getCode().equals(calType)) {
                // 设置匹配信息
                setEntryRowDataIfCalTypeIsGradeRank(rowIndexes, matchStdResult);
            }
            // 根据币别查询开头符号填充回去
            DecAdjApprFormUtils.setCurrencySign(rowIndexes, this.getView(), this.getModel(), "dy_currency");
            // 金额格式化
            DecAdjApprFormUtils.updateCellFmt(rowIndexes, this.getView(), Lists.newArrayList("dy_suggestminamount", "dy_suggestmaxamount",
                    "dy_amount", "dy_actualamount"));
            // 未设置档级时锁定档级列
            DecAdjApprFormUtils.setNoSetRankEntryColumnLock(rowIndexes, this.getView(), this.getModel());
            // 金额变化后更新合计行显示
            DecAdjApprFormUtils.updateFormatAmountResult(this.getView(), attributionType);
        } else if ("dy_currency".equals(propertyName)) {

            if (isTriggerPropertyChangeWithExt()) {
                return;
            }
            // 获取匹配结果
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = DecAdjApprFormUtils.getMatchStdResult(rowIndexes, this.getModel());
            logger.info("adj entry currency change match std result={}", JSON.toJSONString(matchStdResult));
            String calType = billEntryRow.getString("dy_calctype");
            // 非级别档级计算类型按币别重新计算
            if (!CalcType.GRADE_RANK.getCode().equals(calType)) {
                DecAdjApprFormUtils.calDataWhenAdjCurrencyChange(rowIndexes, this.getView());
            }
            // In grade-rank mode a currency change recomputes the final amount, the derived fields
            // and the actual range and amount, then the over-standard type and reference range;
            // the match result fetched above is only logged on this branch.
            if (CalcType.GRADE_RANK.getCode().equals(calType)) {
                // 级别档级计算类型重新计算金额
                DecAdjApprFormUtils.calcDecAdjFinalAmount(rowIndexes, this.getModel(), null);
                DecAdjApprFormUtils.setCalcFieldAfter(rowIndexes, this.getModel());
                DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithAmount", rowIndexes, this.getModel(), null);
                // 设置对比关系
                DecAdjApprFormUtils.setOverStandardType(rowIndexes, this.getView(), this.getModel());
                // 根据级别和档级刷新参考薪资标准和工资标准范围
                DecAdjApprFormUtils.setAmountStdRangeIfCalTypeIsGradeRank(rowIndexes, this.getView());
            }
            // 根据币别查询开头符号填充回去
            DecAdjApprFormUtils.setCurrencySign(rowIndexes, this.getView(), this.getModel(), "dy_currency");
            // 金额格式化
            DecAdjApprFormUtils.updateCellFmt(rowIndexes, this.getView(), Lists.newArrayList("dy_suggestminamount", "dy_suggestmaxamount",
                    "dy_amount", "dy_actualamount"));
            // 金额变化后更新合计行显示
            DecAdjApprFormUtils.updateFormatAmountResult(this.getView(), attributionType);
        } else if (DecAdjApprConstants.KEY_EXCHANGERATEDATE.equals(propertyName)
                || DecAdjApprConstants.KEY_EXCTABLE.equals(propertyName)) {
            // 汇率日期或汇率表变化后重新计算
            DecAdjApprFormUtils.calcAdjRangeAndAmount(this.getView(), this.getModel());
            // 调薪分录更新到ui
            this.getView().updateView("adjapprdetailentry");
        } else if ("dy_frequency".equals(propertyName)) {

            if (isTriggerPropertyChangeWithExt()) {
                return;
            }
            // 金额变化后更新合计行显示
            DecAdjApprFormUtils.updateFormatAmountResult(this.getView(), attributionType);
        } else if ("dy_precurrency".equals(propertyName)) {
            // 根据币别查询开头符号填充回去
            DecAdjApprFormUtils.setCurrencySign(rowIndexes, this.getView(), this.getModel(), "dy_precurrency");
        } else if ("dy_grade".equals(propertyName)) {
            // 先触发扩展，被替代则跳过后续业务流程
            if (isTriggerPropertyChangeWithExt()) {
                return;
            }
            String calType = billEntryRow.getString("dy_calctype");
            if (CalcType.GRADE_RANK.getCode().equals(calType)) {
                // 获取定调薪项目是否使用档级
                Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjApprFormUtils.getItemUseRankFlag(rowIndexes, this.getModel());
                // The per-item rank-usage lookup above runs on every grade change, while the grade
                // recalculation below runs only on the first one for the row.
                boolean firstChange = setChangeFlagToTrue(rowIndexes, "dy_grade");
                if (firstChange) {
                    DecAdjApprFormUtils.calcDataWhenGradeChange(rowIndexes, this.getModel());
                    Map<Integer, Boolean> itemUseRankMap = DecAdjApprFormUtils.checkItemUseRank(rowIndexes, this.getModel(), itemUseRankFlag);
                    Boolean rankIsUserSetFlag = itemUseRankMap.get(rowIndexes[0]);
                    // 未使用档级时按级别计算金额
                    if (!rankIsUserSetFlag) {
                        // When the item does not use ranks the amount is computed from the grade
                        // here; when it does, no amount is computed and it waits for a rank
                        // change.
                        List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult
                                = DecAdjApprFormUtils.getStdAmountQueryResult(rowIndexes, this.getModel());
                        logger.info("adj entry grade change salary amount query result={}", JSON.toJSONString(salaryStdAmountQueryResult));
                        DecAdjApprFormUtils.calcAmountByGradeOrRank(rowIndexes, this.getModel(), itemUseRankMap, salaryStdAmountQueryResult);
                        DecAdjApprFormUtils.calcDecAdjFinalAmount(rowIndexes, this.getModel(), null);
                    }
                }
            }
        } else if ("dy_rank".equals(propertyName)) {
            // 先触发扩展，被替代则跳过后续业务流程
            if (isTriggerPropertyChangeWithExt()) {
                return;
            }
            String calType = billEntryRow.getString("dy_calctype");
            if (CalcType.GRADE_RANK.getCode().equals(calType)) {
                boolean firstChange = setChangeFlagToTrue(rowIndexes, "dy_rank");
                if (firstChange) {
                    // 档级变化时按档级计算金额
                    Map<Integer, Boolean> itemUseRankMap = new HashMap<>(1);
                    // A rank change always computes by rank: the map marks just this row as
                    // rank-based without consulting the item's rank-usage flag.
                    itemUseRankMap.put(rowIndexes[0], true);
                    List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult
                            = DecAdjApprFormUtils.getStdAmountQueryResult(rowIndexes, this.getModel());
                    logger.info("adj entry rank change salary amount query result={}", JSON.toJSONString(salaryStdAmountQueryResult));
                    DecAdjApprFormUtils.calcAmountByGradeOrRank(rowIndexes, this.getModel(), itemUseRankMap, salaryStdAmountQueryResult);
                    DecAdjApprFormUtils.calcDecAdjFinalAmount(rowIndexes, this.getModel(), null);
                }
            }
        }
    }

    /**
     * Decision chain: reacts to the same kinds of change as the adjustment chain but without
     * extension checks or calculation-type tests, so grade and rank lookups always apply; it has
     * no branches for the suggested, actual or previous-currency fields.
     */
    private void calDataAfterDecChange(String propertyName, int[] rowIndexes, String attributionType) {
        if ("dy_standarditem".equals(propertyName)) {
            DecAdjApprFormUtils.clearItemRelateInfo(rowIndexes, this.getModel());
            DynamicObject billEntryRow = this.getModel().getEntryRowEntity("adjapprdetailentry", rowIndexes[0]);
            if (billEntryRow.getDynamicObject("dy_standarditem") == null) {
                return;
            }

            // 获取匹配结果
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult
                    = DecAdjApprFormUtils.getMatchStdResult(rowIndexes, this.getModel());
            logger.info("dec entry stditem change match std result={}", JSON.toJSONString(matchStdResult));
            // 先绑定计算关系和其他统计
            DecAdjApprFormUtils.setStdRelationInfo(rowIndexes, this.getModel(), matchStdResult);
            // Unlike the adjustment chain there is no setLastAdjInfo or setPersonMatchRangeInfo
            // step, and the amount is always derived from grade or rank before the final amount
            // and derived fields are set.
            DecAdjApprFormUtils.setStdScmEntryInfo(rowIndexes, this.getModel());
            DecAdjApprFormUtils.setStdGradeRankInfo(rowIndexes, this.getModel(), matchStdResult);
            List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult
                    = DecAdjApprFormUtils.getStdAmountQueryResult(rowIndexes, this.getModel());
            Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjApprFormUtils.getItemUseRankFlag(rowIndexes, this.getModel());
            Map<Integer, Boolean> itemUseRankMap = DecAdjApprFormUtils.checkItemUseRank(rowIndexes, this.getModel(), itemUseRankFlag);
            DecAdjApprFormUtils.calcAmountByGradeOrRank(rowIndexes, this.getModel(), itemUseRankMap, salaryStdAmountQueryResult);
            DecAdjApprFormUtils.calcDecAdjFinalAmount(rowIndexes, this.getModel(), null);
            // 设置计算字段
            DecAdjApprFormUtils.setCalcFieldAfter(rowIndexes, this.getModel());
            // 填充辅助字段数据
            DecAdjApprFormUtils.setIsMatchStdGradeRankInfo(rowIndexes, this.getModel(), matchStdResult);
            // 设置对比关系
            DecAdjApprFormUtils.setOverStandardType(rowIndexes, this.getView(), this.getModel());
            // 未设置档级时锁定档级列
            DecAdjApprFormUtils.setNoSetRankEntryColumnLock(rowIndexes, this.getView(), this.getModel());
            // 频率字段未选中定调薪项目不可编辑
            DecAdjApprFormUtils.setFrequencyEntryColumnLock(rowIndexes, this.getView(), this.getModel());
        } else if ("dy_amount".equals(propertyName)) {
            // A manual amount edit triggers the recalculation only the first time for the row in
            // this plugin instance.
            boolean firstChange = setChangeFlagToTrue(rowIndexes, "dy_amount");
            if (firstChange) {
                // 手动修改金额的时候需要自动重新计算页面金额
                // 再设置逻辑金额
                DecAdjApprFormUtils.setLogicAmount(rowIndexes, this.getModel());
                // 计算动态字段
                DecAdjApprFormUtils.setCalcFieldAfter(rowIndexes, this.getModel());
                // 设置对比关系
                DecAdjApprFormUtils.setOverStandardType(rowIndexes, this.getView(), this.getModel());
                // 金额变化后更新合计行显示
                DecAdjApprFormUtils.updateFormatAmountResult(this.getView(), attributionType);
                DecAdjApprFormUtils.updateCellFmt(rowIndexes, this.getView(), Lists.newArrayList("dy_amount"));
            }
        } else if ("dy_grade".equals(propertyName)) {
            // 获取定调薪项目是否使用档级
            Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjApprFormUtils.getItemUseRankFlag(rowIndexes, this.getModel());
            boolean firstChange = setChangeFlagToTrue(rowIndexes, "dy_grade");
            if (firstChange) {
                DecAdjApprFormUtils.calcDataWhenGradeChange(rowIndexes, this.getModel());
                Map<Integer, Boolean> itemUseRankMap = DecAdjApprFormUtils.checkItemUseRank(rowIndexes, this.getModel(), itemUseRankFlag);
                Boolean rankIsUserSetFlag = itemUseRankMap.get(rowIndexes[0]);
                // 未使用档级时按级别计算金额
                if (!rankIsUserSetFlag) {
                    List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult
                            = DecAdjApprFormUtils.getStdAmountQueryResult(rowIndexes, this.getModel());
                    logger.info("dec entry grade change salary amount query result={}", JSON.toJSONString(salaryStdAmountQueryResult));
                    DecAdjApprFormUtils.calcAmountByGradeOrRank(rowIndexes, this.getModel(), itemUseRankMap, salaryStdAmountQueryResult);
                    DecAdjApprFormUtils.calcDecAdjFinalAmount(rowIndexes, this.getModel(), null);
                }
            }
        } else if ("dy_rank".equals(propertyName)) {
            boolean firstChange = setChangeFlagToTrue(rowIndexes, "dy_rank");
            if (firstChange) {
                // 档级变化时按档级计算金额
                Map<Integer, Boolean> itemUseRankMap = new HashMap<>(1);
                itemUseRankMap.put(rowIndexes[0], true);
                List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult
                        = DecAdjApprFormUtils.getStdAmountQueryResult(rowIndexes, this.getModel());
                logger.info("dec entry rank change salary amount query result={}", JSON.toJSONString(salaryStdAmountQueryResult));
                DecAdjApprFormUtils.calcAmountByGradeOrRank(rowIndexes, this.getModel(), itemUseRankMap, salaryStdAmountQueryResult);
                DecAdjApprFormUtils.calcDecAdjFinalAmount(rowIndexes, this.getModel(), null);
            }
        } else if ("dy_currency".equals(propertyName)) {
            // 币别变化后重新计算
            DecAdjApprFormUtils.calDataWhenDecCurrencyChange(rowIndexes, this.getView());
            // 金额格式化
            DecAdjApprFormUtils.updateCellFmt(rowIndexes, this.getView(), Lists.newArrayList("dy_amount"));
            // 金额变化后更新合计行显示
            DecAdjApprFormUtils.updateFormatAmountResult(this.getView(), attributionType);
        } else if (DecAdjApprConstants.KEY_EXCHANGERATEDATE.equals(propertyName)
                || DecAdjApprConstants.KEY_EXCTABLE.equals(propertyName)) {
            // 汇率日期或汇率表变化后更新分录数据
            DecAdjApprFormUtils.updateEntryRowData(this.getView());
            // 调薪分录更新到ui
            this.getView().updateView("adjapprdetailentry");
        } else if ("dy_frequency".equals(propertyName)) {
            // 金额变化后更新合计行显示
            DecAdjApprFormUtils.updateFormatAmountResult(this.getView(), attributionType);
        }
    }

    /**
     * Shared by the standard-item and calctype branches of the adjustment chain in grade-rank
     * mode: fills grade and rank from the match, computes the amount from them and the final
     * amount, derives dependent fields and the actual range and amount, then refreshes match
     * flags, over-standard type, reference range and field editability.
     */
    private void setEntryRowDataIfCalTypeIsGradeRank(int[] rowIndexes,
          Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        DecAdjApprFormUtils.setStdGradeRankInfo(rowIndexes, this.getModel(), matchStdResult);
        List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult
                = DecAdjApprFormUtils.getStdAmountQueryResult(rowIndexes, this.getModel());
        Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjApprFormUtils.getItemUseRankFlag(rowIndexes, this.getModel());
        Map<Integer, Boolean> itemUseRankMap = DecAdjApprFormUtils.checkItemUseRank(rowIndexes, this.getModel(), itemUseRankFlag);
        DecAdjApprFormUtils.calcAmountByGradeOrRank(rowIndexes, this.getModel(), itemUseRankMap, salaryStdAmountQueryResult);
        DecAdjApprFormUtils.calcDecAdjFinalAmount(rowIndexes, this.getModel(), null);
        // 设置计算字段
        DecAdjApprFormUtils.setCalcFieldAfter(rowIndexes, this.getModel());
        // 按金额计算调整数据
        DecAdjApprFormUtils.calcAdjAmountWithChangeData("3", "calcWithAmount", rowIndexes, this.getModel(), null);
        DecAdjApprFormUtils.setIsMatchStdGradeRankInfo(rowIndexes, this.getModel(), matchStdResult);
        // 设置对比关系
        DecAdjApprFormUtils.setOverStandardType(rowIndexes, this.getView(), this.getModel());
        // 根据级别和档级刷新参考薪资标准和工资标准范围
        DecAdjApprFormUtils.setAmountStdRangeIfCalTypeIsGradeRank(rowIndexes, this.getView());
        // 设置字段是否可填
        DecAdjApprFormUtils.setFieldEnableWithCalcType(rowIndexes, this.getModel(), this.getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        // In each branch validateAdjApprBillMustInput returning true means required input is
        // missing, and the operation is cancelled. Adding persons saves the bill before the list
        // opens, because insertEntryData only inserts persons when the bill has a positive primary
        // key.
        if ("donothing_addperson".equals(operateKey)) {
            // 新增定调薪人员之前校验必填项
            if (DecAdjApprFormUtils.validateAdjApprBillMustInput(this.getView(), source)) {
                args.setCancel(true);
                return;
            }
            // 添加人员前先保存单据
            doSaveBeforeDoOperation();
            // 添加定调薪人员
            showAdjFileF7(args);

        } else if ("donothing_import".equals(operateKey)
                || "donothing_export".equals(operateKey)) {
            // 新增定调薪人员之前校验必填项(导入和导出)
            if (DecAdjApprFormUtils.validateAdjApprBillMustInput(this.getView(), source)) {
                args.setCancel(true);
                return;
            }
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // Import and export save first only when auditstatus is A and billstatus is not E; in
            // every other state they continue without saving.
            boolean isSaveStatus = "A".equals(dataEntity.getString("auditstatus"));
            boolean isAuditNotPassStatus = "E".equals(dataEntity.getString("billstatus"));
            if (!isSaveStatus) {
                return;
            }
            if (isAuditNotPassStatus) {
                return;
            }
            // 暂存状态且非审核不通过时，导入导出前先保存
            doSaveBeforeDoOperation();
        } else if ("donothing_deleteentryrow".equals(operateKey)
                || "donothing_copyentryrow".equals(operateKey)) {
            // 删除、复制分录数据之前校验必填项
            if (DecAdjApprFormUtils.validateAdjApprBillMustInput(this.getView(), source)) {
                args.setCancel(true);
                return;
            }

            DecAdjApprEntryGrid entryGrid = (DecAdjApprEntryGrid)this.getControl("adjapprdetailentry");
            // 当前选择行
            int[] selectRows = entryGrid.getSelectRows();
            // Delete and copy need at least one selected grid row; with none a tip is shown and
            // the operation is cancelled.
            if (selectRows.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                        "DecAdjApprovalDetailPlugin_8", "swc-hcdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * Writes the configuration id from the custom parameter onto the bill, saves through
     * saveEntryDataBeforeAddFile, refreshes the bill-number label and tab name, and then removes
     * the changedEntryRow cache because the pending rows have just been stored.
     */
    private void doSaveBeforeDoOperation() {
        Long adjFieldCfgId = (Long) this.getView().getFormShowParameter().getCustomParam("adjfieldcfgid");
        this.getModel().setValue("adjfieldcfg", adjFieldCfgId);
        // 保存之前进行数据更新
        DecAdjApprFormUtils.saveEntryDataBeforeAddFile(this.getView(), this.getModel());
        // 更改保存后名称
        DecAdjApprFormUtils.changeLabelWhenBillnoChange(this.getView());
        // 设置标签以支持平台tabsnapshot
        UpdateTabNameHelper.updateTabName(this.getView(), "billno");

        // 清除已变更分录的缓存
        this.getView().getPageCache().remove("changedEntryRow");
    }

    /**
     * Opens a multi-select archive list in the hbp_hislistf7 form, filtered by country rules,
     * enable = 1, status C or D and the bill's organization; closing it returns to closedCallBack
     * under CALLBACKID_CLOSE_ADJF7.
     */
    private void showAdjFileF7(BeforeDoOperationEventArgs args) {
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hcdm_adjfileinfo", true);
        ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
        listShowParameter.setFormId("hbp_hislistf7");
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        // When the country check returns true the add-person operation is cancelled and no list
        // opens.
        if (CountryHelper.checkInvalidAndSetFilter(this, null, "hcdm_adjfileinfo", qFilters, true)) {
            args.setCancel(true);
            return;
        }
        listShowParameter.setMultiSelect(true);
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("status", "in", new String[] {"C", "D"}));
        Long orgId = this.getModel().getDataEntity().getLong("org.id");
        qFilters.add(new QFilter("org", "=", orgId));
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACKID_CLOSE_ADJF7));
        // 添加定调薪人员
        listShowParameter
            .setCaption(ResManager.loadKDString("添加定调薪人员", "DecAdjApprovalDetailPlugin_2", "swc-hcdm-formplugin"));
        // 标识是在添加人员时展示的F7
        listShowParameter.setCustomParam("addPersonFlag", "true");
        this.getView().showForm(listShowParameter);
    }

    /**
     * Only the archive list's close is handled here; without return data there is nothing to add.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (CALLBACKID_CLOSE_ADJF7.equals(actionId)) {
            if (returnData == null) {
                return;
            }
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
            // More than 10000 selected archives stops with a tip and nothing is added; exactly
            // 10000 is still accepted.
            if (selectedRows.size() > 10000) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("添加定调薪人员请控制在10000条数据以内。",
                            "DecAdjApprovalDetailPlugin_9", "swc-hcdm-formplugin"));
                return;
            }
            Object[] primaryKeyObjs = selectedRows.getPrimaryKeyValues();
            // 判断添加的人员的结构项目是否在抬头上
            final BasedataProp adjFileProp = (BasedataProp)this.getModel().getProperty("dy_adjfile");
            final BasedataProp stdItemProp = (BasedataProp)this.getModel().getProperty("dy_standarditem");
            List<Object> primaryKeyList = Arrays.asList(primaryKeyObjs);
            // Archives are loaded in batches of BATCH_SIZE; for example 1234 keys give batches of
            // 500, 500 and 234. Every batch also goes into fileObjMap so the messages below can
            // show archive number, person name and employee number.
            List<List<Object>> partPrimaryKeyIds = Lists.partition(primaryKeyList, BATCH_SIZE);
            List<AddFileReturnData> addFileReturnDataList = new ArrayList<>(primaryKeyList.size());
            Map<Object, DynamicObject> fileObjMap = new HashMap<>(primaryKeyList.size());
            for (List<Object> subPartPkIds : partPrimaryKeyIds) {
                Map<Object, DynamicObject> partFileObjMap = this.getModel().loadReferenceDataBatch(
                        (DynamicObjectType)adjFileProp.getComplexType(), subPartPkIds.toArray());
                List<AddFileReturnData> returnDataList = DecAdjApprGridHelper.getAddAdjFileReturnData(partFileObjMap);
                addFileReturnDataList.addAll(returnDataList);
                fileObjMap.putAll(partFileObjMap);
            }
            DynamicObjectCollection stdItemList = (DynamicObjectCollection)this.getModel().getValue("stditem");
            Map<Long, List<AddFileReturnData>> adjFileMap = addFileReturnDataList.stream()
                    .collect(Collectors.groupingBy(addFileReturnData -> addFileReturnData.getAdjFileId()));
            Map<Long, List<Long>> adjFileToItemMap = new HashMap<>(16);
            // For each archive, the header stditem ids missing from its structure items are kept.
            // Example: header items [10, 11] and archive items [10] record [11]; archives covering
            // all header items are left out, and archives without any rows in
            // addFileReturnDataList are never grouped and so never reported.
            for (Map.Entry<Long, List<AddFileReturnData>> entry : adjFileMap.entrySet()) {
                List<AddFileReturnData> entryValue = entry.getValue();
                List<Long> stdItemIdList = entryValue.stream()
                        .map(addFileReturnData -> addFileReturnData.getStandardItemId()).collect(Collectors.toList());
                List<Long> billStdItemIdList = stdItemList.stream().map(item -> item.getLong("fbasedataid.id"))
                        .collect(Collectors.toList());
                billStdItemIdList.removeIf(item -> stdItemIdList.contains(item));
                if (CollectionUtils.isNotEmpty(billStdItemIdList)) {
                    adjFileToItemMap.put(entry.getKey(), billStdItemIdList);
                }
            }
            logger.info("adjFileToItemMap size={}, adjFileToItemMap is {}.", adjFileToItemMap.size(),
                JSON.toJSONString(adjFileToItemMap));
            List<Long> itemIdList = new ArrayList<>(10);
            adjFileToItemMap.values().forEach(ids -> ids.stream().forEach(item -> itemIdList.add(item)));
            // Names of all missing items are loaded in one call; an item missing from several
            // archives appears several times in itemIdList.
            Map<Object, DynamicObject> stdItemObjMap = this.getModel().loadReferenceDataBatch(
                    (DynamicObjectType)stdItemProp.getComplexType(), itemIdList.toArray());
            // 格式化提示
            String title = ResManager.loadKDString("所添加人员薪酬结构未包含基本信息中所选择的定调薪项目，确认是否继续？",
                "DecAdjApprovalDetailPlugin_6", "swc-hcdm-formplugin");
            List<String> tipsMessageList = new ArrayList<>(10);
            for (Map.Entry<Long, List<Long>> entry : adjFileToItemMap.entrySet()) {
                Long adjFileId = entry.getKey();
                String adjFileNumber = fileObjMap.get(adjFileId).getString("number");
                String personName = fileObjMap.get(adjFileId).getString("person.name");
                String employeeNumber = fileObjMap.get(adjFileId).getString("employee.empnumber");
                List<Long> itemList = entry.getValue();
                for (Long itemId : itemList) {
                    String standardItemName = stdItemObjMap.get(itemId).getString("name");
                    String message =
                            String.format(Locale.ROOT, ResManager.loadKDString("档案编号（%1$s）：%2$s（%3$s）的薪酬结构未包含【%4$s】。",
                                    "DecAdjApprovalDetailPlugin_7", "swc-hcdm-formplugin"), adjFileNumber, personName,
                                employeeNumber, standardItemName);
                    tipsMessageList.add(message);
                    // Once more than 100 messages are collected the rest of the current archive's
                    // items are skipped; each later archive still adds one message before reaching
                    // the same check.
                    if (tipsMessageList.size() > 100) {
                        break;
                    }
                }
            }
            // Identical messages are merged before they are shown.
            tipsMessageList = tipsMessageList.stream().distinct().collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(tipsMessageList)) {
                // The selected keys are kept in the page cache because the user's answer arrives
                // later in confirmCallBack, which reads them back from there.
                this.getView().getPageCache().put("primaryKeyObjs", JSON.toJSONString(primaryKeyObjs));
                this.getView().showConfirm(title, StringUtils.join(tipsMessageList.toArray(), "\r\n"),
                        MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener(CALLBACKID_STDITEM));
            } else {
                // With no missing items the archives are added at once, without asking.
                handleAdjFile(primaryKeyObjs);
            }
        }
    }

    /**
     * Continues the add only when the user answers Yes to the CALLBACKID_STDITEM confirmation and
     * the cached keys are still present; any other answer leaves the cached keys in place, since
     * only handleAdjFile removes them.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MessageBoxResult result = event.getResult();
        String callBackId = event.getCallBackId();
        if (MessageBoxResult.Yes.equals(result)) {
            switch (callBackId) {
                case CALLBACKID_STDITEM:
                    IPageCache pageCache = this.getView().getPageCache();
                    // 缓存中有选中的档案才继续处理
                    if (StringUtils.isNotEmpty(pageCache.get("primaryKeyObjs"))) {
                        Object[] primaryKeyObjs = JSON.parseObject(pageCache.get("primaryKeyObjs"), Object[].class);
                        handleAdjFile(primaryKeyObjs);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the selected archives as persons and reports the outcome; whatever the outcome, it then
     * removes the changedEntryRow and primaryKeyObjs caches and redraws the grid so the new rows
     * appear.
     */
    private void handleAdjFile(Object[] primaryKeyObjs) {
        // 获取定调薪档案F7添加的档案ID，将人员信息添加到分录
        Map<String, List<String>> adjFileNumberMap = insertEntryData(primaryKeyObjs);
        List<String> successAdjFileNumberList = adjFileNumberMap.get("successAdjFileNumber");
        List<String> failedAdjFileNumberList = adjFileNumberMap.get("failedAdjFileNumber");
        // 添加成功后更新草稿标识和总人数并保存单据
        if (CollectionUtils.isNotEmpty(successAdjFileNumberList)) {
            // With at least one success, the bill is marked as draft, totalperson is set from the
            // person count stored in the database for this bill rather than from the grid, and the
            // whole bill is saved.
            this.getModel().setValue("isdraft", YesOrNoEnum.YES.getCode());
            Object pkValue = this.getModel().getDataEntity().getPkValue();
            int adjPersonCount = DecAdjApprGridHelper.getAdjApprPersonCount((Long)pkValue);
            this.getModel().setValue("totalperson", adjPersonCount);
            serviceHelper.saveOne(this.getModel().getDataEntity(true));
        }
        // Failed archive numbers are listed in an operation result form whose title and operation
        // name contain the attribution type's display name.
        if (CollectionUtils.isNotEmpty(failedAdjFileNumberList)) {
            final String attributionType = DecAdjApprGridHelper.getAttributionType(this.getModel());
            String attributionTypeName = AdjAttributionType.getByCode(attributionType).getDisplayName();
            String title = ResManager.loadKDString("添加%1$s人员失败", "DecAdjApprovalDetailPlugin_3", "swc-hcdm-formplugin");
            title = String.format(Locale.ROOT, title, attributionTypeName);
            List<String> errorMsgList = new ArrayList<>(failedAdjFileNumberList.size());
            for (String failedAdjFileNumber : failedAdjFileNumberList) {
                String errorMsg = String.format(Locale.ROOT,
                    ResManager.loadKDString("档案%1$s添加失败。", "DecAdjApprovalDetailPlugin_4", "swc-hcdm-formplugin"),
                    failedAdjFileNumber);
                errorMsgList.add(errorMsg);
            }
            String operationName =
                    ResManager.loadKDString("添加%1$s人员", "DecAdjApprovalDetailPlugin_5", "swc-hcdm-formplugin");
            operationName = String.format(Locale.ROOT, operationName, attributionTypeName);
            FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(operationName, title,
                errorMsgList);
            this.getView().showForm(parameters);
        }
        // 删除已保存分录的标识
        this.getView().getPageCache().remove("changedEntryRow");
        // 清除选中档案的缓存
        this.getView().getPageCache().remove("primaryKeyObjs");
        // 添加人员后实时更新，否则新增数据不显示
        this.getView().updateView("adjapprdetailentry");
    }

    /**
     * 获取定调薪档案F7添加的档案ID，将人员信息添加到分录
     * 
     * @param primaryKeyObjs
     */
    private Map<String, List<String>> insertEntryData(Object[] primaryKeyObjs) {
        Map<String, List<String>> adjFileNumberMap = new HashMap<>(2);
        final String attributionType = DecAdjApprGridHelper.getAttributionType(this.getModel());
        final EntityType entityType = (EntityType)this.getModel().getDataEntityType().getAllEntities()
            .get("adjapprdetailentry");
        final BasedataProp adjFileProp = (BasedataProp)this.getModel().getProperty("dy_adjfile");
        List<Object> primaryKeyList = Arrays.asList(primaryKeyObjs);
        List<List<Object>> partPrimaryKeyIds = Lists.partition(primaryKeyList, BATCH_SIZE);
        List<String> failedAdjFileNumberList = new ArrayList<>();
        List<String> successAdjFileNumberList = new ArrayList<>();
        // Nothing is inserted unless the bill has a positive key; both lists are then returned
        // empty, so handleAdjFile neither saves nor reports anything.
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        // 单据已保存时才分批插入人员
        if ((Long)pkValue > 0L) {
            long startTime = System.currentTimeMillis();
            for (List<Object> subPartPkIds : partPrimaryKeyIds) {
                Map<Object, DynamicObject> fileObjMap =
                    this.getModel().loadReferenceDataBatch((DynamicObjectType)adjFileProp.getComplexType(),
                        subPartPkIds.toArray());
                // Each batch succeeds or fails on its own: an exception while building, extending
                // or saving the persons is caught below, every archive of that batch goes to the
                // failed list, and the next batch still runs. Example: 1200 keys with the second
                // batch failing give 700 successes and 500 failures.
                try {
                    List<DynamicObject> personDyObjList =
                            AdjPersonPackageHelper.setDecAdjApprEntryInfo(fileObjMap, entityType, this.getModel(),
                                    new HashMap<>());

                    if (CollectionUtils.isNotEmpty(personDyObjList)) {
                        // 执行扩展后在事务中保存
                        setEntryWithExt(personDyObjList, attributionType);
                        // The transaction handle is closed in finally on both paths; when saving
                        // throws, it is marked for rollback first and the exception is rethrown to
                        // the batch-level catch.
                        TXHandle txHandle = TX.required();
                        try {
                            DecAdjApprGridHelper.saveAdjApprPerson(personDyObjList);
                        } catch (Exception e) {
                            logger.error("save adj appr person", e);
                            txHandle.markRollback();
                            throw e;
                        } finally {
                            txHandle.close();
                        }
                        // Success is recorded per archive of the batch, not per created person
                        // object; a batch that produced no person objects ends up in neither list.
                        fileObjMap.values()
                            .forEach(fileObj -> successAdjFileNumberList.add(fileObj.getString("number")));
                    }
                } catch (Exception e) {
                    logger.error("insert entry data failed", e);
                    fileObjMap.values()
                        .forEach(fileObj -> failedAdjFileNumberList.add(fileObj.getString("number")));
                }
            }
            logger.info("insert entry save adj person it takes total {}ms.", System.currentTimeMillis() - startTime);
        }
        adjFileNumberMap.put("failedAdjFileNumber", failedAdjFileNumberList);
        adjFileNumberMap.put("successAdjFileNumber", successAdjFileNumberList);
        return adjFileNumberMap;
    }

    /**
     * Hands the new person objects and the attribution type to the person-selection extension
     * through an AfterF7PersonSelectEvent; insertEntryData calls it just before saving, so changes
     * the extension makes to those objects are what get stored.
     */
    private void setEntryWithExt(List<DynamicObject> adjPersonDyObjList, String adjAttributionType) {
        AfterF7PersonSelectEvent event = new AfterF7PersonSelectEvent(this);
        event.setAdjPersonDyObjList(adjPersonDyObjList);
        event.setAdjAttributionType(adjAttributionType);
        afterF7PersonSelectProxy.callAfter(plugin -> {
            plugin.onAfterF7PersonSelect(event);
            return null;
        });
    }

    /**
     * @description 是否触发属性改变的替代扩展，只有触发替代扩展才能跳过接下来的业务流程逻辑
     */
    private boolean isTriggerPropertyChangeWithExt() {
        // A new proxy for the disablePropertyChange hook is built on every call, and
        // callReplaceIfPresent lets a registered extension fill the event's disabled columns. The
        // result is true when any of the seven listed keys is disabled, whichever field actually
        // changed: an extension that disables only dy_grade also stops the dy_amount, dy_currency
        // and other guarded branches.
        DecAdjPropertyChangeEvent decAdjPropertyChangeEvent = new DecAdjPropertyChangeEvent(this);
        HRPluginProxy<IDecAdjApprExtPlugin> proxy = HRPlugInProxyFactory
                .create(new DefaultDecAdjApprSupportPlugin(), IDecAdjApprExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin#disablePropertyChange", null);
        proxy.callReplaceIfPresent(plugin -> {
            plugin.disablePropertyChange(decAdjPropertyChangeEvent);
            return null;
        });
        Set<String> disableColumns = decAdjPropertyChangeEvent.getDisableColumns();
        if (CollectionUtils.isNotEmpty(disableColumns)
                && (disableColumns.contains("dy_standarditem")
                        || disableColumns.contains("dy_currency")
                        || disableColumns.contains("dy_frequency")
                        || disableColumns.contains("dy_grade")
                        || disableColumns.contains("dy_rank")
                        || disableColumns.contains("dy_amount")
                        || disableColumns.contains("dy_calctype"))) {
            return true;
        }
        return false;
    }

    /**
     * Only the archive column reacts to hyperlink clicks; the clicked row's archive id opens that
     * archive's page.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        if ("dy_adjfile".equals(fieldName)) {
            int rowIndex = hyperLinkClickEvent.getRowIndex();
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("adjapprdetailentry", rowIndex);
            long fileId = entryRowEntity.getLong("dy_adjfile.id");
            jumpToFilePage(fileId);
        }
    }

    /**
     * Opens the archive view in a new main tab; the page id is this page's id followed by the
     * archive id, so each archive gets its own id per source page. A caption is set only when one
     * is found for the archive.
     */
    private void jumpToFilePage(long pkId) {
        final FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hcdm_adjsalaryfileview");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("key_custom_param_fileid", String.valueOf(pkId));
        showParameter.setPageId(this.getView().getPageId() + pkId);
        String adjFileCaption = AdjFileFormHelper.getAdjFileCaption(pkId);
        if (SWCStringUtils.isNotEmpty(adjFileCaption)) {
            showParameter.setCaption(adjFileCaption);
        }
        this.getView().showForm(showParameter);
    }

    /**
     * Returns the type cached in entityType, so every caller shares one instance rather than
     * reading the metadata again.
     */
    private DynamicObjectType initAdjApprPersonEntityType() {
        return entityType;
    }
}
