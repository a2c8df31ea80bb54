/*
 * Runs a query page opened under a parent salary-standard view, with filter fields and
 * display-mode checkboxes built at runtime from the entry data cached under the parent page id.
 * getEntityType registers the dynamic properties, loadCustomControlMetas adds their control
 * metadata, onGetControl creates the control objects, and createNewData and beforeBindData set
 * their starting values. After binding, the default preview style picks whether a grid form or a
 * chart form is opened into a container on this page. Clicks and property changes collect the
 * selections of every "dqpdf" field into a ContrastDataQueryParam, write display settings back
 * into the cache, and reopen the child form. The page-cache entry under CACHEKEY_VIEWFLAG records
 * the style last shown, so later changes refresh that same style.
 */
package kd.swc.hcdm.formplugin.salarystandard;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayModeCheckBoxEntity;
import kd.sdk.swc.hcdm.common.stdtab.PreviewStyleEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;
import kd.swc.hcdm.business.salarystandard.ContrastGridQueryViewHelper;
import kd.swc.hcdm.business.salarystandard.ContrastGridViewHelper;
import kd.swc.hcdm.business.salarystandard.DisplayModePaintHelper;
import kd.swc.hcdm.business.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.FieldGenerator;
import kd.swc.hcdm.business.salarystandard.SalaryStandardCacheHelper;
import kd.swc.hcdm.business.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataQueryParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.FieldEditGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.PreviewStyleEntity;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 档案对比标准对比页面
 */
public class ContrastGridQueryView extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * 查询面板key
     */
    private static final String KEY_QUERYPANEL = "querypanel";

    /**
     * 只显示薪酬数量
     */
    private static final String KEY_DISPLAY_ONLYSALARYCOUNT = "show_salary_count";

    /**
     * Container that setFilterConditionPanel collapses once binding is done.
     */
    private static final String KEY_FILTER_CONDITION_PANEL = "filter_condition_panel";
    /**
     * Keys of the two display-mode checkbox panels. The first is always passed to
     * DisplayModePaintHelper with flag true and the second with false, in loadCustomControlMetas,
     * beforeBindData and getEntityType alike, so the three calls stay matched.
     */
    private static final String FLEX_PANEL_AP_SHOW = "flexpanelap_show";
    private static final String FLEX_PANEL_AP_SHOW1 = "flexpanelap_show1";

    /**
     * 页面标识
     */
    private static final String CACHEKEY_VIEWFLAG = "contrast_view_flag";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The switch in click acts only on vectorap, previewap and vectorap2; the other registered
        // keys reach its default branch.
        addClickListeners("vectorap", "vectorapclick", "previewap", "previewapclick", "vectorap2", "vectorapclick2");
        // Reads the cached entry data, so the parent page must have stored it before this form
        // registers its listeners.
        addBeforeF7SelectListener();

        // Permission is checked against the parent view, the page this query form is opened under,
        // with the flag true.
        IFormView mainView = this.getView().getParentView();
        SWCPermissionServiceHelper.checkCancelDataAndFunctionRightWithException(mainView, true);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs evt) {
        super.loadCustomControlMetas(evt);
        // The parent page id comes from the event source's show parameter. If no entry data is
        // cached, the getStdBaseEntity calls below fail with a NullPointerException.
        SalaryStandardEntryData stdData =
            SalaryStandardCacheHelper.getEntryData(((FormShowParameter)evt.getSource()).getParentPageId());
        // The query panel is generated against the runtime metadata of the hcdm_salarystdgraph
        // entity, which is looked up by its number.
        EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(
            MetadataDao.getIdByNumber("hcdm_salarystdgraph", MetaCategory.Entity), MetaCategory.Entity);
        FlexPanelAp panelAp = ContrastGridViewHelper.createQueryPanel(entityMetadata, stdData);
        // Only the generated panel's "items" are sent, under the id KEY_QUERYPANEL, so the form's
        // existing querypanel container receives the generated children.
        Map<String, Object> mappanel = new HashMap<>();
        mappanel.put("id", KEY_QUERYPANEL);
        mappanel.put("items", panelAp.createControl().get("items"));
        evt.getItems().add(mappanel);
        // The second panel differs from the first by an extra salary-count checkbox entity,
        // labelled with the ONLY_DISPLAY_SALARYCOUNT text.
        DisplayModePaintHelper.toLoadCustomControlMetas(evt, FLEX_PANEL_AP_SHOW, true,
            stdData.getStdBaseEntity().getType());
        DisplayModePaintHelper.toLoadCustomControlMetas(evt, FLEX_PANEL_AP_SHOW1, false,
            stdData.getStdBaseEntity().getType(), DisplayModePaintHelper.getSalaryCountBoxEntity(
                SalaryStandardConstants.ONLY_DISPLAY_SALARYCOUNT.loadKDString()));
    }

    @Override
    public void beforeBindData(EventObject e) {
        SalaryStandardEntryData stdData =
            SalaryStandardCacheHelper.getEntryData(getView().getFormShowParameter().getParentPageId());

        // One default code, derived from whether the standard uses salary count and from its type,
        // drives both the visibility and the starting value of show_salary_count, so the two stay
        // consistent.
        int defaultCode = DisplayParamHelper
            .getDefaultCodeOfOnlyScByUseSc(stdData.getStdBaseEntity().getIsUseSalaryCount(), getSalaryStandardType());

        getView().setVisible(DisplayParamHelper.checkVisibleByCode(defaultCode), KEY_DISPLAY_ONLYSALARYCOUNT);
        this.getModel().setValue(KEY_DISPLAY_ONLYSALARYCOUNT, DisplayParamHelper.getValueForBooleanAp(defaultCode));

        DisplayModePaintHelper.toBindData(getView(), FLEX_PANEL_AP_SHOW, true, stdData.getStdBaseEntity().getType());
        DisplayModePaintHelper.toBindData(getView(), FLEX_PANEL_AP_SHOW1, false, stdData.getStdBaseEntity().getType());
    }

    @Override
    public void onGetControl(OnGetControlArgs evt) {
        super.onGetControl(evt);
        String key = evt.getKey();
        // A blank key leaves the control to the default handling.
        if (StringUtils.isBlank(key)) {
            return;
        }
        // 自动生成的对分录数据进行检索的多选基础资料控件
        if (key.startsWith("dqpdf")) {
            // The multi-select basedata edit is built from the full dynamic key under
            // hcdm_contrastqueryview, so the key must keep the shape that FieldGenerator expects.
            FieldEdit mulBaseDataEdit = FieldGenerator.createMulBaseDataEdit(
                new FieldEditGenerationParam(key, "hcdm_contrastqueryview", getView()));
            evt.setControl(mulBaseDataEdit);
        }

        // Keys for rank_ and item_ checkboxes and for show_salary_count get checkbox controls.
        // Keys of any other shape are left as they are.
        if (key.startsWith("rank_") || key.startsWith("item_") || key.equals(KEY_DISPLAY_ONLYSALARYCOUNT)) {
            DisplayModePaintHelper.createCheckBoxControl(evt, key, getView());
        }
    }

    /**
     * 新增数据时设置显示方式的动态属性
     */
    public void createNewData(BizDataEventArgs evt) {
        // getSalaryStandardType returns null when nothing is cached, and that null is passed
        // through to the helper unchanged.
        DisplayModePaintHelper.toCreateNewData(evt, this.getModel(), getSalaryStandardType());
    }

    /**
     * 注册自动生成属性的动态属性
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs evt) {
        MainEntityType oldMainType = evt.getOriginalEntityType();
        MainEntityType newMainType;
        // The dynamic properties are registered on a clone, which leaves the original entity type
        // unmodified. The clone only takes effect through setNewEntityType at the end.
        try {
            newMainType = (MainEntityType)oldMainType.clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone is rethrown wrapped in a KDException.
            throw new KDException(e, new ErrorCode("LoadCustomControlMetasSample", e.getMessage()));
        }
        SalaryStandardEntryData stdData =
            SalaryStandardCacheHelper.getEntryData(getView().getFormShowParameter().getParentPageId());
        // With no cached entry data, the method returns before setNewEntityType. The original type
        // stays in use and none of the dynamic properties exist.
        if (stdData == null) {
            return;
        }
        // The property names registered here must match the control keys created in
        // loadCustomControlMetas and onGetControl, or the model and the controls will not line up.
        ContrastGridViewHelper.registerPropertyQueryPanel(stdData, newMainType);
        DisplayModePaintHelper.registerDynamicProps(newMainType, true, stdData.getStdBaseEntity().getType());
        DisplayModePaintHelper.registerDynamicProps(newMainType, false, stdData.getStdBaseEntity().getType());

        evt.setNewEntityType(newMainType);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        ListFilterParameter listFilterParameter = formShowParameter.getListFilterParameter();
        // Filters appended to this list narrow the rows the F7 selection list offers.
        List<QFilter> qFilters = listFilterParameter.getQFilters();

        String name = beforeF7SelectEvent.getProperty().getName();
        DynamicCommonFieldIdGenerationParam fieldIdGenerationParam = new DynamicCommonFieldIdGenerationParam();
        if (name.startsWith("dqpdf")) {
            // Here the entry data is looked up by the parent view's page id, whereas the other
            // methods use the show parameter's parent page id.
            SalaryStandardEntryData entryData =
                SalaryStandardCacheHelper.getEntryData(getView().getParentView().getPageId());
            List<ContrastRowDataEntity> contrastDataEntities = entryData.getContrastRowEntities();
            // The parsed name part is read as a numeric property id, so a non-numeric name throws
            // NumberFormatException.
            fieldIdGenerationParam.parse(name);
            Long propId = Long.parseLong(fieldIdGenerationParam.getName());
            Set<Long> propValues = Sets.newHashSetWithExpectedSize(16);
            // Collects the union of this property's values across all contrast rows. For example,
            // rows holding [1,2] and [2,3] give {1,2,3}; rows with an empty or missing list add
            // nothing.
            for (ContrastRowDataEntity row : contrastDataEntities) {
                List<Long> rowValues = row.getStdPropValueMap().get(propId);
                if (CollectionUtils.isNotEmpty(rowValues)) {
                    propValues.addAll(rowValues);
                }
            }
            qFilters.add(new QFilter("id", "in", propValues));

            // The preview filters are built for every contrast property's config, keyed by
            // property id, but only those for the property being selected are appended.
            Map<Long, List<QFilter>> previewQFilterWithExt = ContrastGridViewHelper
                .getPreviewQFilterWithExt(entryData.getContrastPropEntities().stream()
                    .map(ContrastPropEntity::getPropConfigEntity).collect(Collectors.toList()), getView().getParentView());
            List<QFilter> previewQFilters = previewQFilterWithExt.get(propId);
            if (CollectionUtils.isNotEmpty(previewQFilters)) {
                qFilters.addAll(previewQFilters);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        IDataEntityProperty property = evt.getProperty();
        String name = property.getName();
        // The query parameter is rebuilt from all dqpdf fields on every change, including changes
        // that do not touch a query field.
        Map<Long, List<Long>> propDataMap = fetchAllQueryPropValue();
        ContrastDataQueryParam param = new ContrastDataQueryParam();
        param.setPropValues(propDataMap);

        // Holds the style last opened. While it is unset, a query-field change reopens nothing.
        String pagePattern = getPageCache().get(CACHEKEY_VIEWFLAG);

        if (name.startsWith("dqpdf")) {
            if (PreviewStyleEnum.PREVIEW.getValue().equals(pagePattern)) {
                openSalaryStdGraph(param);
            } else if (PreviewStyleEnum.LIST.getValue().equals(pagePattern)) {
                refreshContrastGrid(param);
            } else if (PreviewStyleEnum.LISTSECOND.getValue().equals(pagePattern)) {
                refreshContrastGrid2(param);
            }
            return;
        }

        // A display-mode checkbox change saves its own setting and reopens the current grid. The
        // switch below then does nothing for these names.
        if (name.startsWith("rank_") || name.startsWith("item_")) {
            this.refreshContrastGridByChangeDisplayMode(param, name);
        }
        // 此处取控件名称 判断哪个控件联动
        switch (name) {
            // The salary-count toggle refreshes only the two grid styles; the chart is not
            // reopened.
            case KEY_DISPLAY_ONLYSALARYCOUNT:
                if (PreviewStyleEnum.LIST.getValue().equals(pagePattern)) {
                    refreshContrastGrid(param);
                }
                if (PreviewStyleEnum.LISTSECOND.getValue().equals(pagePattern)) {
                    refreshContrastGrid2(param);
                }
                break;
            default:
                break;
        }
    }

    private void refreshContrastGrid(ContrastDataQueryParam param) {
        // Boolean checkbox values become the int codes that the display parameter stores.
        Boolean salaryCountValue = (Boolean)getModel().getValue(KEY_DISPLAY_ONLYSALARYCOUNT);
        int salaryCountCode = DisplayParamHelper.displayParamBooleanValueToInt(salaryCountValue);
        // The cached entry data is changed in place and written back under the same parent page id
        // before the grid opens. The grid form gets that same parent page id, so it reads the
        // updated display settings.
        SalaryStandardEntryData entryData =
            SalaryStandardCacheHelper.getEntryData(getView().getFormShowParameter().getParentPageId());
        // 获取展示参数范围
        entryData.getDisplayParam().setDisplayOnlySalaryCount(salaryCountCode);
        List<DisplayModeCheckBoxEntity> displayModes =
            DisplayModePaintHelper.getCheckBoxEntitiesForQueryView(entryData.getStdBaseEntity().getType());
        // Every checkbox in the query-view set is copied into the display parameter. Types other
        // than rank and item are skipped.
        for (DisplayModeCheckBoxEntity mode : displayModes) {
            String fieldKey = DisplayModePaintHelper.getFieldKeyByType(mode.getType(), mode.getId());
            Boolean checkBoxValue = (Boolean)getModel().getValue(fieldKey);
            int intValue = DisplayParamHelper.displayParamBooleanValueToInt(checkBoxValue);
            if ("rank".equals(mode.getType())) {
                entryData.getDisplayParam().setRankLevelValueById(Long.valueOf(mode.getId()), intValue);
            } else if ("item".equals(mode.getType())) {
                entryData.getDisplayParam().setItemLevelValueById(Long.valueOf(mode.getId()), intValue);
            }
        }
        SalaryStandardCacheHelper.putEntryData(getView().getFormShowParameter().getParentPageId(), entryData);
        openGridPage(param, "contrastgridflex", "hcdm_contrastgrid");
        // The flag is recorded only after the form is shown, so the next property change refreshes
        // the LIST grid.
        getPageCache().put(CACHEKEY_VIEWFLAG, PreviewStyleEnum.LIST.getValue());
    }

    /**
     * Same steps as refreshContrastGrid, except it opens hcdm_salstdcontrastview and records
     * LISTSECOND.
     */
    private void refreshContrastGrid2(ContrastDataQueryParam param) {
        Boolean salaryCountValue = (Boolean)getModel().getValue(KEY_DISPLAY_ONLYSALARYCOUNT);
        int salaryCountCode = DisplayParamHelper.displayParamBooleanValueToInt(salaryCountValue);
        SalaryStandardEntryData entryData =
            SalaryStandardCacheHelper.getEntryData(getView().getFormShowParameter().getParentPageId());

        // 获取展示参数范围
        entryData.getDisplayParam().setDisplayOnlySalaryCount(salaryCountCode);
        List<DisplayModeCheckBoxEntity> displayModes =
            DisplayModePaintHelper.getCheckBoxEntitiesForQueryView(entryData.getStdBaseEntity().getType());
        for (DisplayModeCheckBoxEntity mode : displayModes) {
            String fieldKey = DisplayModePaintHelper.getFieldKeyByType(mode.getType(), mode.getId());
            Boolean checkBoxValue = (Boolean)getModel().getValue(fieldKey);
            int intValue = DisplayParamHelper.displayParamBooleanValueToInt(checkBoxValue);
            if ("rank".equals(mode.getType())) {
                entryData.getDisplayParam().setRankLevelValueById(Long.valueOf(mode.getId()), intValue);
            } else if ("item".equals(mode.getType())) {
                entryData.getDisplayParam().setItemLevelValueById(Long.valueOf(mode.getId()), intValue);
            }
        }
        SalaryStandardCacheHelper.putEntryData(getView().getFormShowParameter().getParentPageId(), entryData);
        openGridPage(param, "contrastgridflex", "hcdm_salstdcontrastview");
        getPageCache().put(CACHEKEY_VIEWFLAG, PreviewStyleEnum.LISTSECOND.getValue());
    }

    private void refreshContrastGridByChangeDisplayMode(ContrastDataQueryParam param, String fieldKey) {
        // Only the changed checkbox is copied, unlike the full copy in the refresh methods.
        Boolean fixedValue = (Boolean)getModel().getValue(fieldKey);
        int fixedValueCode = DisplayParamHelper.displayParamBooleanValueToInt(fixedValue);
        SalaryStandardEntryData entryData =
            SalaryStandardCacheHelper.getEntryData(getView().getFormShowParameter().getParentPageId());
        // 获取展示参数范围
        if (fieldKey.startsWith("rank_")) {
            entryData.getDisplayParam()
                .setRankLevelValueById(Long.valueOf(fieldKey.substring(fieldKey.indexOf('_') + 1)), fixedValueCode);
        } else if (fieldKey.startsWith("item_")) {
            entryData.getDisplayParam()
                .setItemLevelValueById(Long.valueOf(fieldKey.substring(fieldKey.indexOf('_') + 1)), fixedValueCode);
        }
        SalaryStandardCacheHelper.putEntryData(getView().getFormShowParameter().getParentPageId(), entryData);
        // Only grid styles are reopened, and the flag is left unchanged. Under PREVIEW or with no
        // flag, the setting is saved but nothing is redrawn.
        String pagePattern = getPageCache().get(CACHEKEY_VIEWFLAG);
        if (PreviewStyleEnum.LISTSECOND.getValue().equals(pagePattern)) {
            openGridPage(param, "contrastgridflex", "hcdm_salstdcontrastview");
        } else if (PreviewStyleEnum.LIST.getValue().equals(pagePattern)) {
            openGridPage(param, "contrastgridflex", "hcdm_contrastgrid");
        }
    }

    public Map<Long, List<Long>> fetchAllQueryPropValue() {
        Map<Long, List<Long>> propDataMap = new HashMap<>();
        DynamicCommonFieldIdGenerationParam fieldIdGenerationParam = new DynamicCommonFieldIdGenerationParam();
        // Scans every property of the current data entity type. The dqpdf ones exist only if
        // getEntityType registered them.
        for (IDataEntityProperty tempProperty : this.getModel().getDataEntityType().getProperties()) {
            if (tempProperty.getName().startsWith("dqpdf")) {
                // One parser is reused for each property. Two properties whose names parse to the
                // same id would share a map key, and the later one would replace the earlier.
                fieldIdGenerationParam.parse(tempProperty.getName());
                Long propId = Long.parseLong(fieldIdGenerationParam.getName());
                // Each value is the list of primary keys of the rows picked in that multi-select
                // field.
                List<Long> pkIds = EntityConverter
                    .getPkIdFromMulBaseData((DynamicObjectCollection)this.getModel().getValue(tempProperty.getName()));
                propDataMap.put(propId, pkIds);
            }
        }
        return propDataMap;
    }

    private void openGridPage(ContrastDataQueryParam param, String targetKey, String formId) {
        FormShowParameter formShow = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setTargetKey(targetKey);
        // The child form is shown inside the container named by targetKey rather than as a
        // separate page.
        openStyle.setShowType(ShowType.InContainer);
        formShow.setOpenStyle(openStyle);
        formShow.setFormId(formId);
        // afterBindData passes a null param here, so the first grid opens with the serialized form
        // of null.
        formShow.setCustomParam("contrastFilterParam", SalaryStandardSerializationUtils.toJsonString(param));
        // main_page carries the parent view's page id. The parent page id is copied from this form
        // so the grid resolves the same cache entry.
        formShow.setCustomParam("main_page", getView().getParentView().getPageId());
        formShow.setParentPageId(this.getView().getFormShowParameter().getParentPageId());
        getView().showForm(formShow);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 获取当前页面可见性
        PreviewStyleEntity privewStyleWithExt = ContrastGridQueryViewHelper.initPrivewPage(this.getView(), "4");
        PreviewStyleEnum defaultPrivewStyle = privewStyleWithExt.getDefaultPrivewStyle();
        // 联动刷新视图
        if (defaultPrivewStyle == PreviewStyleEnum.LIST) {
            this.refreshContrastGrid(null);
        }
        if (defaultPrivewStyle == PreviewStyleEnum.LISTSECOND) {
            this.refreshContrastGrid2(null);
        }
        if (defaultPrivewStyle == PreviewStyleEnum.PREVIEW) {
            this.openSalaryStdGraph(null);
        }

        // The filter condition panel starts collapsed.
        setFilterConditionPanel();
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // The query parameter is built before the switch, so every style opens with the current
        // selections.
        Map<Long, List<Long>> propDataMap = fetchAllQueryPropValue();
        ContrastDataQueryParam param = new ContrastDataQueryParam();
        param.setPropValues(propDataMap);
        // 获取当前页面可见性
        PreviewStyleEntity privewStyleWithExt = ContrastGridQueryViewHelper.getPreviewStyleWithExt(this.getView(), "4");
        // 隐藏的样式
        Set<String> hiddenFlexsSet = ContrastGridQueryViewHelper.getHiddenFlexs(privewStyleWithExt);
        switch (key) {
            case "vectorap":
                ContrastGridQueryViewHelper.setVisibleByHiddenExt(this.getView(), hiddenFlexsSet, PreviewStyleEnum.LIST);
                this.refreshContrastGrid(param);
                break;
            case "previewap":
                ContrastGridQueryViewHelper.setVisibleByHiddenExt(this.getView(), hiddenFlexsSet,
                    PreviewStyleEnum.PREVIEW);
                this.openSalaryStdGraph(param);
                break;
            case "vectorap2":
                ContrastGridQueryViewHelper.setVisibleByHiddenExt(this.getView(), hiddenFlexsSet, PreviewStyleEnum.LISTSECOND);
                this.refreshContrastGrid2(param);
                break;
            default:
                break;
        }
    }

    private void openSalaryStdGraph(ContrastDataQueryParam param) {
        // Unlike the grid refreshes, the PREVIEW flag is stored before the form is shown.
        getPageCache().put(CACHEKEY_VIEWFLAG, PreviewStyleEnum.PREVIEW.getValue());
        // 打开薪酬标准图表页面
        FormShowParameter formShow = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        // The chart opens into previewchartflex and, unlike openGridPage, gets no main_page
        // parameter.
        openStyle.setTargetKey("previewchartflex");
        openStyle.setShowType(ShowType.InContainer);
        formShow.setOpenStyle(openStyle);
        formShow.setFormId("hcdm_salarystdgraph");
        formShow.setCustomParam("contrastFilterParam", SalaryStandardSerializationUtils.toJsonString(param));
        formShow.setParentPageId(this.getView().getFormShowParameter().getParentPageId());
        this.getView().showForm(formShow);
    }

    private void setFilterConditionPanel() {
        // Assumes the form defines this key as a container; otherwise the cast or the call fails.
        Container flexPanel = this.getView().getControl(KEY_FILTER_CONDITION_PANEL);
        flexPanel.setCollapse(true);
    }

    private void addBeforeF7SelectListener() {
        SalaryStandardEntryData stdData =
            SalaryStandardCacheHelper.getEntryData(getView().getFormShowParameter().getParentPageId());
        // Containers are built from the same contrast properties as the query panel, so
        // generateKey yields the keys of the generated basedata fields. Each field gets this
        // plugin as its listener, which routes its F7 opening to beforeF7Select.
        List<EntryParamContainer> containers =
            EntryParamContainerHelper.createMulBaseParamForQueryPanel(null, stdData.getContrastPropEntities());
        for (EntryParamContainer container : containers) {
            BasedataEdit control =
                this.getView().getControl(container.getFieldIdGenerationParam().generateKey());
            control.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 获取薪酬标准的业务类型
     *
     * @return 业务类型
     */
    private SalaryStandardTypeEnum getSalaryStandardType() {
        // Returns null when no entry data is cached or it has no base entity, so callers must
        // tolerate a null type.
        SalaryStandardEntryData stdData =
            SalaryStandardCacheHelper.getEntryData(getView().getFormShowParameter().getParentPageId());

        if (stdData == null) {
            return null;
        }

        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();

        if (stdBaseEntity != null) {
            return stdBaseEntity.getType();
        }

        return null;
    }
}
