/*
 * Drives the form on which a salary offer is set for a recruitment candidate, and stores the
 * result as an hcdm_candidatebill record tied to an offer code and offer id. On new-data creation,
 * the offer parameters from the caller are written into the model. Any existing bill is then
 * loaded, after checks on salary-structure and organisation data rights. The salary entry is
 * rebuilt from the salary scheme of the chosen structure. Changes to structure, currency,
 * organisation, item or amount re-filter lookups and refresh the grouped total label. The
 * donothing_submit operation merges the page rows into the stored bill, or creates a new one, then
 * signals the parent page and sets a cache flag so closing skips the unsaved-changes prompt.
 */
package kd.swc.hcdm.formplugin.candidate;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.operation.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description: 候选人薪酬定薪
 */
public class CandidateSalaryOfferPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Only the offer code, the custom parameters and the results of the strategy service call are
     * logged.
     */
    private static final Log LOGGER = LogFactory.getLog(CandidateSalaryOfferPlugin.class);
    /**
     * 变更组织
     */
    private static final String CHANGE_ORG = "changeOrg";

    /**
     * 确定按钮
     */
    private static final String BTN_OK = "btnok";

    /**
     * 标准薪酬项目
     */
    private static final String STANDARDITEM = "standarditem";

    /**
     * 录用条件标准薪酬项目
     */
    private static final String STANDARDITEM_OFFER = "standarditemoffer";

    /**
     * 发放频率
     */
    private static final String FREQUENCY = "frequency";

    /**
     * 招聘申请id
     */
    private static final String APPID = "appId";

    /**
     * 招聘申请id 聘任单字段
     */
    private static final String RECRUITID = "recruitid";

    /**
     * 聘任单编码 参数
     */
    private static final String OFFERCODE = "offerCode";

    /**
     * 聘任单 参数
     */
    private static final String OFFERID = "offerId";

    /**
     * 聘任单id
     */
    private static final String OFFER_ID = "offerid";

    /**
     * 聘任单编码
     */
    private static final String OFFER_CODE = "offercode";

    /**
     * Row-level currency key; rows are grouped by this currency, not by the header currency, when
     * the total label is built.
     */
    private static final String CURRENCYENT = "currencyent";

    /**
     * 头 币别
     */
    private static final String CURRENCY = "currency";
    /**
     * 业务类型
     */
    private static final String BIZTYPE = "biztype";
    /**
     * 地区类型
     */
    private static final String AREATYPE = "areatype";
    /**
     * 国家地区
     */
    private static final String COUNTRY = "country";
    /**
     * 定薪完成状态
     */
    private static final String SALARY_OK = "salaryOk";
    /**
     * 继续关闭
     */
    private static final String IS_CONTINUE_CLOSE = "is_continue_close";
    /**
     * 薪酬结构
     */
    private static final String SALARY_STRUCTURE = "salarystructure";
    /**
     * 调薪原因-头
     */
    private static final String SALARY_TYPE_NEW = "salarytypenew";

    /**
     * 调薪原因
     */
    private static final String SALARY_TYPE = "salarytype";

    /**
     * 录用条件
     */
    private static final String ENTRYENTITYOFFER = "entryentityoffer";
    /**
     * 标准薪酬方案
     */
    private static final String STDSCM = "stdscm";
    /**
     * 字段：合计金额
     */
    private static final String AMOUNT_LAB = "amountlab";
    /**
     * 薪酬管理组织
     */
    private static final String SALARY_ADJ_ORG = "salaryadjorg";
    /**
     * 金额
     */
    private static final String CONFIRMED_AMOUNT = "confirmedamount";
    /**
     * 定薪，同 候选人定薪页面
     */
    private static final String SET_SALARY = "2W+L22GU4FRY";
    /**
     * 待发offer
     */
    private static final String TSO_SOMK_WAITOFFERBASE = "tso_somk_waitofferbase";
    /**
     * 清空分录当前行时需要清空的字段
     */
    public static final List<String> ENTRYENTITY_LIST = Lists.newArrayList("frequency", "currencyent", "standarditem",
            CONFIRMED_AMOUNT, "remark", "issend");

    /**
     * 动态注册事件监听器
     *
     * @param evt 事件对象
     */
    @Override
    public void registerListener(final EventObject evt) {
        // Runs before any data is bound, so the permission check on the opener happens before this
        // page does anything else.
        super.registerListener(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String parentPageId = formShowParameter.getParentPageId();
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        if (null != parentView) {
            // The parent page is fetched without its plugins, only so the permission helper can
            // check it; when no parent page exists, no check runs here.
            SWCPermissionServiceHelper.checkCancelDataAndFunctionRightWithException(parentView, true);
        }
    }

    /**
     * 在此事件中，为控件添加事件
     */
    @Override
    public void initialize() {
        // Registration order does not matter here; each call only attaches this plugin to the
        // named controls.
        super.initialize();
        this.addClickListeners(BTN_OK);
        this.addItemClickListeners(FREQUENCY, CURRENCY);
        // These keys go through the private helper below, which attaches an F7 listener to
        // basedata fields and a click listener to text fields, and skips other control types.
        this.addBeforeF7SelectListener(STANDARDITEM, STANDARDITEM_OFFER, FREQUENCY, SALARY_ADJ_ORG, SALARY_STRUCTURE,
                SALARY_TYPE_NEW);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Post-processing runs only for donothing_submit and only when the operation reported
        // success, so a cancelled or failed submit leaves both the database and the close flag
        // alone.
        super.afterDoOperation(afterDoOperationEventArgs);
        if (afterDoOperationEventArgs.getOperateKey().equals("donothing_submit")
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.doNothingSubmit();
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // The flag is set even when doNothingSubmit wrote nothing, such as when the offer code
            // is empty, so beforeClosed then closes without asking about unsaved changes.
            pageCache.put(IS_CONTINUE_CLOSE, true);
        }
    }

    /**
     * 操作前权限校验
     *
     * @param args 操作参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 非超级用户
        Long userId = RequestContext.get().getCurrUserId();
        // This check runs for every operation key, not just the submit, and combines super-user
        // status with a permission item looked up by the user id.
        boolean superUser = SWCPermissionServiceHelper.isSuperUser();
        boolean hasPermByPermItemNum = SWCPermissionServiceHelper.hasPermByPermItemNum(userId, "0VO5EV13=I9W", "hcdm_candecidedpage", "QXX0465");
        // A user passes when either condition holds; otherwise the operation is cancelled but the
        // method carries on to the submit-specific check below.
        if (!superUser && !hasPermByPermItemNum) {
            // 无权限
            this.getView().showErrorNotification(ResManager.loadKDString("无“薪酬候选人定薪”的权限，请联系管理员。", "CandidateSalaryOfferPlugin_2", "swc-hcdm-formplugin"));
            args.setCancel(true);
        }
        // The event source is cast to FormOperate to read the operation key; the same key
        // comparison is done in afterDoOperation.
        FormOperate formOperate = (FormOperate) args.getSource();
        if (formOperate.getOperateKey().equals("donothing_submit")) {
            // A second, entity-level check that asks whether the user may use the salary-setting
            // function on the page that opened this form.
            if (!this.checkPermission()) {
                args.setCancel(true);
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                String parentPageId = formShowParameter.getParentPageId();
                IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
                // 获取真实父节点
                String entityId = null;
                if (null != parentView) {
                    entityId = parentView.getEntityId();
                }
                // Falls back to the waiting-offer entity when there is no parent view or it has no
                // entity id, the same rule that checkPermission uses.
                if (StringUtils.isEmpty(entityId)) {
                    entityId = TSO_SOMK_WAITOFFERBASE;
                }
                // The entity's display name goes into the tip, so the message names the page the
                // user came from rather than this form.
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
                String displayName = mainEntityType.getDisplayName().getLocaleValue();
                String msg = ResManager.loadKDString("您没有“{0}”的“薪酬定薪”操作的功能权限。", "CandidateSalaryOfferPlugin_7", "swc-hcdm-formplugin");
                // MessageFormat fills the {0} slot of the localised text with that display name.
                String format = MessageFormat.format(msg, displayName);
                this.getView().showTipNotification(format);
                return;
            }
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        // 删除行之后，计算合计金额
        this.setTotalAmount();
    }

    /**
     * 1、删除分录中除id，薪酬项目编码 之外的信息，2、新增候选人，基础信息，3、关闭当前页面返回数据，更新页面数据。
     */
    private void doNothingSubmit() {
        // The helper works on hcdm_candidatebill; the empty object it makes is used only when no
        // stored bill matches.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_candidatebill");
        DynamicObject emptyCandidate = helper.generateEmptyDynamicObject();

        // The offer code and offer id are both read from the header; they were put there from the
        // caller's parameters in InitOperationStatus.
        String offerCode = this.getModel().getDataEntity(true).getString(OFFER_CODE);
        Long offerId = this.getModel().getDataEntity(true).getLong(OFFER_ID);
        // 查询候选人时同时按聘任单id过滤
        QFilter offerIdFilter = new QFilter(OFFER_ID, "=", offerId);
        LOGGER.info("offerCode: {}", offerCode);
        // With an empty offer code nothing is queried, saved or returned to the parent.
        if (SWCStringUtils.isNotEmpty(offerCode)) {
            QFilter qFilter = new QFilter(OFFER_CODE, "=", offerCode);
            // The lookup matches offercode and offerid together, so a bill with the same code but
            // another offer id counts as not found and a new bill is created.
            DynamicObject dynamicObject = helper.queryOne(
                    // @formatter:off
                    "id,salarytype,stdscm,salaryadjorg,billno,billstatus,recruitid,offercode,offerid,currency,"
                    + "salarystructure,entryentity,entryentity.id,entryentity.seq,entryentity.standarditem,"
                    + "entryentity.standarditem.id,entryentity.currencyent,entryentity.frequency,"
                    + "entryentity.confirmedamount,entryentity.issend,entryentity.remark,entryentityoffer,"
                    + "entryentityoffer.seq,entryentityoffer.standarditemoffer,entryentityoffer.confirmedamountoffer", new QFilter[]{qFilter, offerIdFilter});
            // @formatter:on
            if (!SWCObjectUtils.isEmpty(dynamicObject)) {
                // 处理候选人数据中字段
                this.dealEmptyCandidate(this.getSaveFieldInForm(), dynamicObject);
                // 接下来处理单独领取的字段
                dynamicObject.set(SALARY_STRUCTURE, this.getModel().getDataEntity().get(SALARY_STRUCTURE));
                // The bill stores the salary adjustment reason as the string form of the header's
                // salarytypenew id, not as an object.
                dynamicObject.set(SALARY_TYPE, String.valueOf(this.getModel().getDataEntity().getLong(SALARY_TYPE_NEW
                        + ".id")));
                // 处理分录 标准薪酬项目 ，如果 标准薪酬项目不同，处理
                DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection(
                        "entryentity");

                DynamicObjectCollection entryentityPage = this.getModel().getEntryEntity("entryentity");

                // Merges page rows into the stored rows by standard item number; the returned list
                // holds the matched rows and the rows that were removed.
                List<DynamicObject> deleteList = this.dealEntryEntity(entryentity, entryentityPage);

                // The rows in that list are passed to the helper's delete before the header is
                // saved.
                helper.delete(deleteList.toArray());
                // 处理录用条件
                DynamicObjectCollection entryentityoffer = dynamicObject.getDynamicObjectCollection(
                        "entryentityoffer");

                DynamicObjectCollection entryentityofferPage = this.getModel().getEntryEntity("entryentityoffer");
                // The offer-condition entry goes through the same number-based merge, keyed on
                // standarditemoffer.
                List<DynamicObject> deleteOfferList = this.dealEntryEntityOffer(entryentityoffer, entryentityofferPage);

                helper.delete(deleteOfferList.toArray());

                // Saves the header together with the merged entry collections.
                helper.saveOne(dynamicObject);
                // 返回值到父页面
                this.returnDataToParent(dynamicObject.getString("billno"));
            } else {
                // No stored bill matched, so the page content is copied into the empty object and
                // saved through the standard save operation.
                String billNo = this.saveNewCandidateToDb(emptyCandidate);
                if (billNo != null) {
                    this.returnDataToParent(billNo);
                }
            }
        }
    }

    /**
     * 校验权限
     *
     * @return 是否
     */
    private boolean checkPermission() {
        // Finds the page that opened this form; its entity id, or the waiting-offer entity as
        // fallback, is the permission target.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String parentPageId = formShowParameter.getParentPageId();
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        // 获取真实父节点
        String entityId = null;
        if (null != parentView) {
            entityId = parentView.getEntityId();
        }
        if (StringUtils.isEmpty(entityId)) {
            entityId = TSO_SOMK_WAITOFFERBASE;
        }
        // Checks the current user against app tsrsc, the resolved entity, and the SET_SALARY
        // permission item.
        return SWCPermissionServiceHelper.hasPerm(RequestContext.get().getCurrUserId(), "tsrsc", entityId,
                SET_SALARY);
    }

    /**
     * 设置基础信息：
     */
    private void InitOperationStatus() {
        // Reads the custom parameters that the opener passed; each is copied into the model only
        // when the helper reports it non-empty.
        FormShowParameter formParam = this.getView().getFormShowParameter();
        Map<String, Object> params = formParam.getCustomParams();
        if (!SWCObjectUtils.isEmpty(params.get(APPID))) {
            // The value goes through String.valueOf and then Long.valueOf, so a parameter that is
            // not a plain integer string throws NumberFormatException here.
            Long appId = Long.valueOf(String.valueOf(params.get(APPID)));
            this.getModel().setValue(RECRUITID, appId);
        }
        if (!SWCObjectUtils.isEmpty(params.get(OFFERCODE))) {
            String offerCode = String.valueOf(params.get(OFFERCODE));
            this.getModel().setValue(OFFER_CODE, offerCode);
        }
        if (!SWCObjectUtils.isEmpty(params.get(OFFERID))) {
            Long offerId = Long.valueOf(String.valueOf(params.get(OFFERID)));
            this.getModel().setValue(OFFER_ID, offerId);
        }
        // 嵌入容器打开时隐藏操作面板
        OpenStyle openStyle = formParam.getOpenStyle();
        // When the form is embedded in a container, the operate panel is hidden and this page
        // shows no buttons of its own.
        ShowType showType = openStyle.getShowType();
        // Any other show type, such as a modal dialog, keeps the panel visible.
        if (ShowType.InContainer.equals(showType)) {
            this.getView().setVisible(Boolean.FALSE, "operatepanel");
        }
        LOGGER.info("params: {}", JSONObject.toJSONString(params));
    }

    @Override
    public void beforeBindData(final EventObject evt) {
        super.beforeBindData(evt);
    }

    /**
     * 在此事件中，为字段赋默认值
     */
    @Override
    public void afterCreateNewData(final EventObject evt) {
        // Order matters: InitOperationStatus must put the offer code and id into the model before
        // initData reads them, and the total is computed after the entry is filled.
        super.afterCreateNewData(evt);
        // 设置基础信息
        this.InitOperationStatus();
        // 填充数据
        this.initData();
        // 计算合计金额
        this.setTotalAmount();
    }

    private void initData() {
        // Read back from the model, so these reflect the parameters written a moment earlier.
        String offerCode = this.getModel().getDataEntity(true).getString(OFFER_CODE);
        Long offerId = this.getModel().getDataEntity(true).getLong(OFFER_ID);
        // 获取有权限的薪酬结构及薪酬管理组织
        Set<Long> salaryStructureIds = SWCPermissionServiceHelper.getSalayStructureSetByPermItem("tsrsc",
                "hcdm_candecidedpage", "47150e89000000ac");
        // Both sets are fetched for the candidate decision page and the same permission item; a
        // null set is treated as no restriction by the checks below.
        Set<Long> salaryPayrollCdmIds = SWCPermissionServiceHelper.getPayrollCdmSetByPermItem("tsrsc",
                "hcdm_candecidedpage", "47150e89000000ac");

        // All loading, defaulting and layout adjustment happens only when an offer code was
        // supplied.
        if (SWCStringUtils.isNotEmpty(offerCode)) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_candidatebill");
            QFilter qFilter = new QFilter(OFFER_CODE, "=", offerCode);
            QFilter offerIdFilter = new QFilter(OFFER_ID, "=", offerId);
            // The query pulls the header fields, the salary rows and the offer-condition rows in
            // one call, filtered by both offer code and offer id.
            DynamicObject dynamicObject = helper.queryOne(
                    "id,salarytype,stdscm,salaryadjorg,currency,salarystructure,offerid,entryentity,"
                    + "entryentity.standarditem,entryentity.currencyent,entryentity.frequency,"
                    + "entryentity.confirmedamount,entryentity.issend,entryentity.remark,"
                    + "entryentityoffer,entryentityoffer.standarditemoffer,entryentityoffer.confirmedamountoffer", new QFilter[]{qFilter, offerIdFilter});

            // A stored bill is shown only if the user may see both its salary structure and its
            // salary management organisation; the structure is checked first.
            if (!SWCObjectUtils.isEmpty(dynamicObject)) {
                // 判断是否存在薪酬结构权限
                if (null != salaryStructureIds && !salaryStructureIds.contains(dynamicObject.get("salarystructure" +
                        ".id"))) {
                    // On a structure-rights failure the salary type and currency are cleared, the
                    // view becomes read-only, a tip is shown and the method returns before the
                    // layout margin is adjusted.
                    this.getModel().setValue(SALARY_TYPE_NEW, null);
                    this.getModel().setValue(CURRENCY, null);
                    if (!OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
                        this.getView().setStatus(OperationStatus.VIEW);
                    }
                    String message = ResManager.loadKDString("很抱歉。您没有[薪酬定薪][定薪]的数据规则权限，请联系管理员。", "CandidateSalaryOfferPlugin_8",
                            "swc-hcdm-formplugin");
                    this.getView().showTipNotification(message);
                    return;
                } else if (null != salaryPayrollCdmIds && !salaryPayrollCdmIds.contains(dynamicObject.get(SALARY_ADJ_ORG + ".id"))) {
                    this.getModel().setValue(SALARY_TYPE_NEW, null);
                    this.getModel().setValue(CURRENCY, null);
                    if (!OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
                        this.getView().setStatus(OperationStatus.VIEW);
                    }
                    String message = ResManager.loadKDString("很抱歉。您没有[薪酬定薪][定薪]的数据规则权限，请联系管理员。", "CandidateSalaryOfferPlugin_8",
                            "swc-hcdm-formplugin");
                    this.getView().showErrorNotification(message);
                    return;
                }
                // The stored salarytype goes into salarytypenew; salarystructure is set by id
                // rather than as an object.
                this.getModel().setValue(SALARY_TYPE_NEW, dynamicObject.get("salarytype"));
                this.getModel().setValue(STDSCM, dynamicObject.get(STDSCM));
                this.getModel().setValue(SALARY_ADJ_ORG, dynamicObject.get(SALARY_ADJ_ORG));
                this.getModel().setValue(CURRENCY, dynamicObject.get(CURRENCY));
                this.getModel().setValue(SALARY_STRUCTURE, dynamicObject.get("salarystructure.id"));
                DynamicObjectCollection entryEntityCollection = dynamicObject.getDynamicObjectCollection(
                        "entryentity");

                DynamicObjectCollection entryEntityOfferCollection = dynamicObject.getDynamicObjectCollection(
                        "entryentityoffer");
                // Copies each stored salary row into a new row of the page entry, with seq
                // numbered from 1 in stored order.
                if (!SWCListUtils.isEmpty(entryEntityCollection)) {
                    DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                    for (int i = 0; i < entryEntityCollection.size(); i++) {
                        // A new object of the page entry's type is built for each row, so the
                        // stored row objects are not attached to the page model.
                        DynamicObject obj = new DynamicObject(entryEntity.getDynamicObjectType());
                        obj.set("seq", i + 1);
                        obj.set(STANDARDITEM,
                                entryEntityCollection.get(i).get("standarditem"));
                        obj.set(CURRENCYENT, entryEntityCollection.get(i).get(
                                CURRENCYENT));
                        obj.set(FREQUENCY, entryEntityCollection.get(i).get(FREQUENCY));
                        obj.set(CONFIRMED_AMOUNT,
                                entryEntityCollection.get(i).get(CONFIRMED_AMOUNT));
                        obj.set("issend", entryEntityCollection.get(i).get("issend"));
                        obj.set("remark", entryEntityCollection.get(i).get("remark"));
                        entryEntity.add(i, obj);
                    }
                }

                // Offer-condition rows are copied the same way, whether or not there are salary rows.
                if (!SWCListUtils.isEmpty(entryEntityOfferCollection)) {
                    DynamicObjectCollection entryEntityOffer = this.getModel().getEntryEntity(
                            "entryentityoffer");
                    for (int i = 0; i < entryEntityOfferCollection.size(); i++) {
                        DynamicObject obj = new DynamicObject(entryEntityOffer.getDynamicObjectType());
                        obj.set("seq", i + 1);
                        obj.set(STANDARDITEM_OFFER,
                                entryEntityOfferCollection.get(i).get(STANDARDITEM_OFFER));
                        obj.set("confirmedamountoffer",
                                entryEntityOfferCollection.get(i).get("confirmedamountoffer"));
                        entryEntityOffer.add(i, obj);
                    }
                }
            } else if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
                // In view mode with no stored bill, salary type and currency are cleared so no
                // defaults appear.
                this.getModel().setValue(SALARY_TYPE_NEW, null);
                this.getModel().setValue(CURRENCY, null);
            } else {
                // 给默认薪酬管理组织
                this.setSalaryAdjOrgByPeAdminOrg();
            }

            // The layout tweak for the advconap control runs for every branch that did not return
            // early.
            Map<String, Object> advConApCtrl = new HashMap<>(16);
            Map<String, Object> margin = new HashMap<>(16);
            // Sets the top margin to -30px in view mode and -8px otherwise, applied through
            // updateControlMetadata.
            if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
                margin.put("t", "-30px");
            } else {
                margin.put("t", "-8px");
            }
            Map<String, Object> styleMargin = new HashMap<>(16);
            styleMargin.put("m", margin);
            advConApCtrl.put("s", styleMargin);
            this.getView().updateControlMetadata("advconap", advConApCtrl);

        }
    }

    /**
     * Fills the salary management organisation from the personnel administration organisation the
     * opener passed; only reached for a new bill outside view mode.
     */
    private void setSalaryAdjOrgByPeAdminOrg(){
        // 设置薪酬管理组织，根据人事管理组织取值
        FormShowParameter formParam = this.getView().getFormShowParameter();
        Map<String, Object> params = formParam.getCustomParams();
        // With no peadminorg parameter the organisation stays empty, and lookups that need it will
        // ask the user to choose one first.
        Object peadminorg = params.get("peadminorg");
        if(Objects.nonNull(peadminorg)){
            // Passed as the third argument of the strategy service call, alongside two zero
            // arguments.
            Long businesstypeId = 1050L;
            Long peadminorgId = (Long) ObjectConverter.convert(peadminorg, Long.class, true);
            LOGGER.info("SingleCandidateSetSalApplicationEdit IHRCSStrategyService.getHrbuFromManageEmpStrategy pram= {},{}", peadminorg, businesstypeId);
            // Remote call to the hrcs strategy service with the converted organisation id; the
            // result map is expected to carry the business unit under the key hrbu.
            Map<String, Object> result = (Map) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSStrategyService",
                    "getHrbuFromManageEmpStrategy", new Object[]{peadminorgId, 0L, businesstypeId, 0L});
            LOGGER.info("SingleCandidateSetSalApplicationEdit IHRCSStrategyService.getHrbuFromManageEmpStrategy result= {}", result);
            // An empty or null result leaves the field as it was; otherwise the hrbu object is set
            // directly as the organisation.
            if (!CollectionUtils.isEmpty(result)) {
                DynamicObject createOrg = (DynamicObject) result.get("hrbu");
                this.getModel().setValue(SALARY_ADJ_ORG, createOrg);
            }
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        // The salary entry is read once, before the switch, and handed to the branches that need
        // it.
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        // 薪酬分录
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        // Only the first entry of the change set is read in each branch, so batch changes to
        // several rows act on the first row only.
        switch (propertyName) {
            case SALARY_STRUCTURE: {
                // 获取变化前后的值
                DynamicObject newDy = (DynamicObject) args.getChangeSet()[0].getNewValue();
                // A null new value clears the salary rows and the scheme; picking the same id
                // again is ignored so existing rows survive.
                DynamicObject oldDy = (DynamicObject) args.getChangeSet()[0].getOldValue();
                if (null == newDy) {
                    this.clearEntity();
                    // 清空 标准薪酬方案
                    this.getModel().setValue(STDSCM, null);
                    return;
                }
                // Example: changing structure from id 10 to id 12 passes this check, looks up the
                // scheme for 12, then rebuilds the salary rows from it.
                if (oldDy != null && oldDy.getLong("id") == newDy.getLong("id")) {
                    return;
                }
                // 设置标准薪酬方案
                this.setStdScm(newDy);
                // Rows are cleared before setStandardItem also deletes the entry data, so no row
                // of the old structure remains.
                rows.clear();
                this.setStandardItem(rows, newDy);
                // 根据金额计算总额
                this.setTotalAmount();
                break;
            }
            // A header currency change is pushed to every salary row's row currency.
            case CURRENCY:
                this.currencyChanged(args, rows);
                break;
            // Asks for confirmation before clearing the bill when the organisation is switched.
            case SALARY_ADJ_ORG:
                this.showOrgChangeConfirm(args);
                break;
            // Any of these three row fields feeds the grouped total, so a change to one
            // recalculates the label.
            case CONFIRMED_AMOUNT:
            case FREQUENCY:
            case CURRENCYENT:
                // 根据金额计算总额
                this.setTotalAmount();
                break;
            // Picking a standard item in a row fills that row's currency and frequency from the
            // scheme.
            case STANDARDITEM:
                this.setStandardItemChange(rows, args);
                break;
            default:
                break;
        }
    }

    /**
     * Fills or clears one salary row after its standard item changed.
     */
    private void setStandardItemChange(DynamicObjectCollection rows, PropertyChangedArgs args) {
        DynamicObject newDy = (DynamicObject) args.getChangeSet()[0].getNewValue();
        // Clearing the item clears every field of that row listed in ENTRYENTITY_LIST.
        if (null == newDy) {
            // 获取当前行号
            int rowIndex = args.getChangeSet()[0].getRowIndex();
            this.clearCurrentRow(newDy, rowIndex);
            return;
        }
        // Without a scheme on the header, the whole salary entry is cleared rather than just the
        // row.
        long stdscmId = this.getModel().getDataEntity().getLong("stdscm.id");
        if (0L == stdscmId) {
            this.clearEntity();
            return;
        }
        // getStdScm filters on status "C"; a scheme that does not match returns null and the next
        // line would throw.
        DynamicObject stdScmEntObj = this.getStdScm(stdscmId);
        DynamicObjectCollection stdScmItems = stdScmEntObj.getDynamicObjectCollection("entryentity");
        DynamicObject currencyObj = (DynamicObject) this.getModel().getDataEntity().get(CURRENCY);
        int rowIndex = args.getChangeSet()[0].getRowIndex();
        // An empty scheme entry leaves the row as the user set it and skips the view refresh.
        if (!SWCListUtils.isEmpty(stdScmItems)) {
            for (DynamicObject stdScmItem : stdScmItems) {
                // A scheme entry is used only when its item is enabled, it belongs to the header's
                // salary structure and its item is the one just picked; the first such entry wins.
                if (!SWCStringUtils.equals(stdScmItem.getString("standarditem.enable"), "1")
                    || stdScmItem.getLong("salstructurent.id") != this.getModel().getDataEntity().getLong(
                        "salarystructure.id") || stdScmItem.getLong("standarditem.id") != newDy.getLong(
                        "id")) {
                    continue;
                }
                // The item is set again from the scheme entry so the row holds the scheme's item
                // object.
                this.getModel().setValue(STANDARDITEM, stdScmItem.get(STANDARDITEM), rowIndex);
                // The salary standard's own currency wins; the header currency is used only when
                // the standard has none.
                if (null != stdScmItem.get("salarystandard.currency")) {
                    this.getModel().setValue(CURRENCYENT, stdScmItem.get("salarystandard.currency"), rowIndex);
                } else {
                    this.getModel().setValue(CURRENCYENT, currencyObj, rowIndex);
                }
                // Frequency is taken from the salary standard even when it is null.
                this.getModel().setValue(FREQUENCY, stdScmItem.get("salarystandard.frequency"), rowIndex);
                break;
            }
            // 更新页面
            this.getView().updateView("entryentity");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 获取属性名
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // Each branch below adds to this list and installs it as the custom filters of the lookup
        // being opened.
        List<QFilter> filters = new ArrayList<>();

        // Filters for a salary row item: the structure must be set, then scheme membership, no
        // duplicates, status, enable and organisation data rights are combined.
        if (StringUtils.equals(fieldKey, STANDARDITEM)) {
            // 未填写薪酬结构时不弹出
            Object salarystructure = this.getModel().getDataEntity().get(SALARY_STRUCTURE);
            if (null == salarystructure) {
                beforeF7SelectEvent.setCancel(true);
                String message = ResManager.loadKDString("需先填写薪酬结构。", "CandidateSalaryOfferPlugin_0", "swc-hcdm-formplugin");
                this.getView().showTipNotification(message);
                return;
            }
            // 按标准薪酬方案过滤标准薪酬项目
            this.addSelectFilter(filters, beforeF7SelectEvent);
            // 添加已录入过滤
            this.addRepeatFilter(filters, "standarditem.id", "entryentity");
            // 过滤组织 标准薪酬项目
            this.addStandardItemFilter(beforeF7SelectEvent, filters);
            // 添加多组织 各自的过滤
            beforeF7SelectEvent.setCustomQFilters(filters);
        }
        if (StringUtils.equals(fieldKey, STANDARDITEM_OFFER)) {
            // 添加标准薪酬项目，业务类型包含录用条件
            QFilter filter = new QFilter(BIZTYPE, "like", "%3%");
            // The business-type condition here is a substring match on the biztype field; the
            // offer item lookup needs no salary structure.
            filters.add(filter);
            // 添加已录入过滤
            this.addRepeatFilter(filters, "standarditemoffer.id", ENTRYENTITYOFFER);
            // 添加过滤组织
            this.addStandardItemFilter(beforeF7SelectEvent, filters);
            // 添加多组织 各自的过滤
            beforeF7SelectEvent.setCustomQFilters(filters);
        }
        // Frequencies are limited to the structure's country, or to records whose area type is
        // "1".
        if (StringUtils.equals(fieldKey, FREQUENCY)) {
            // 添加业务类型 国家地区
            this.addCountryFilter(filters, SALARY_STRUCTURE + ".country.id");
            beforeF7SelectEvent.setCustomQFilters(filters);
        }
        // Structure lookups need a salary management organisation and use the structure entity's
        // base data rights.
        if (StringUtils.equals(fieldKey, SALARY_STRUCTURE)) {
            // 过滤条件
            this.addStructureFilter(beforeF7SelectEvent,filters);
        }

        // Adjustment reason lookups also need an organisation and add an attribution type
        // condition.
        if (StringUtils.equals(fieldKey, SALARY_TYPE_NEW)) {
            // 过滤条件
            this.addSalaryAdjustrsnFilter(beforeF7SelectEvent,filters);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Two dialogs report back here: the unsaved-changes prompt and the organisation-change
        // prompt.
        super.confirmCallBack(messageBoxClosedEvent);

        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();

        // Any other callback id is ignored.
        switch (callBackId) {
            // A Yes answer sets the continue-close flag before invoking close, so beforeClosed
            // lets the second close through without prompting again.
            case "continue_closed": {
                if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                    SWCPageCache pageCache = new SWCPageCache(this.getView());
                    pageCache.put(IS_CONTINUE_CLOSE, true);
                    this.getView().invokeOperation("close");
                }
                break;
            }
            // The organisation-change confirmation decides whether dependent data is wiped or the
            // old organisation comes back.
            case CHANGE_ORG: {
                if (MessageBoxResult.Yes.equals(result)) {
                    // 需要清空薪酬结构等字段信息
                    this.cleanSalaryStructureAndRelatedField();
                } else {
                    // Any result other than Yes restores the organisation that
                    // showOrgChangeConfirm cached under oldorgdy.
                    this.setOldValue("oldorgdy", "", SALARY_ADJ_ORG);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent event) {
        // The page cache carries the flag between the submit or the dialog answer and this close
        // event.
        super.beforeClosed(event);
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // The flag is read as a Boolean; a missing entry gives null and falls to the dirty check.
        Boolean isContinueClose = pageCache.get(IS_CONTINUE_CLOSE, Boolean.class);
        // A set flag is removed once consumed, so a later close checks for changes again.
        if (null != isContinueClose && isContinueClose) {
            // 继续关闭
            pageCache.remove(IS_CONTINUE_CLOSE);
        } else {
            // The prompt is shown only when the close event asks for a change check and the model
            // reports changed data.
            IDataModel dataModel = this.getModel();
            // When either condition fails, the close proceeds without a prompt.
            if (event.isCheckDataChange() && dataModel.getDataChanged()) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_closed", this);
                Map<Integer, String> btnNameMaps = new HashMap<>();
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc"));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc"));
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc");
                // The replaceAll turns the escaped \r\n text inside the localised string into a
                // real line break.
                msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
                String changeDesc = this.getModel().getChangeDesc();
                // The close is cancelled and the prompt shown only when the model gives a
                // non-empty change description; with an empty description the form closes even if
                // the data changed.
                if (SWCStringUtils.isNotEmpty(changeDesc)) {
                    this.getView().showConfirm(msg, this.getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
                    event.setCancel(true);
                }
            }

        }
    }

    /**
     * 清空 薪酬项目分录
     */
    private void clearEntity() {
        // Deletes every salary row; the offer-condition entry is not touched here.
        this.getModel().deleteEntryData("entryentity");
        // 根据金额计算总额
        this.setTotalAmount();
    }

    /**
     * 切换币别
     *
     * @param args 属性变化参数
     * @param rows 分录
     */
    private void currencyChanged(final PropertyChangedArgs args, final DynamicObjectCollection rows) {
        // An empty entry means nothing is updated, the total is not recomputed and no view refresh
        // happens.
        if (rows.size() > 0) {
            // 修改分录所有行的币别
            DynamicObject currency = (DynamicObject) args.getChangeSet()[0].getNewValue();
            for (DynamicObject row : rows) {
                row.set("currencyent", currency);
            }
            // 根据金额计算总额
            this.setTotalAmount();
            // 设置分录缓存 防止设值丢失
            this.getModel().updateEntryCache(rows);
            // 更新分录 至页面
            this.getView().updateView("entryentity");
        }
    }

    /**
     * Rebuilds the salary entry from the enabled items of the header's scheme that belong to the
     * given structure.
     */
    private void setStandardItem(final DynamicObjectCollection rows, final DynamicObject newDy) {

        // The scheme id is read from the header, so setStdScm must run first; a zero id clears the
        // entry.
        long stdscmId = this.getModel().getDataEntity().getLong("stdscm.id");
        if (0L == stdscmId) {
            this.clearEntity();
            return;
        }

        // Fetched once; its entry holds one line per structure and item pair with the salary
        // standard's frequency and currency.
        DynamicObject stdScmEntObj = this.getStdScm(stdscmId);
        DynamicObjectCollection stdScmItems = stdScmEntObj.getDynamicObjectCollection("entryentity");
        DynamicObject currencyObj = (DynamicObject) this.getModel().getDataEntity().get(CURRENCY);

        // 清空entry
        this.getModel().deleteEntryData("entryentity");
        //开始缓存数据
        this.getModel().updateEntryCache(rows);
        // An empty scheme entry leaves the salary entry empty and skips the refresh.
        if (!SWCListUtils.isEmpty(stdScmItems)) {
            for (DynamicObject stdScmItem : stdScmItems) {
                // Skips scheme lines whose item is not enabled ("1").
                if (!SWCStringUtils.equals(stdScmItem.getString("standarditem.enable"), "1")) {
                    continue;
                }
                // Skips lines for other structures, since a scheme can cover more than one
                // structure.
                if (stdScmItem.getLong("salstructurent.id") != newDy.getLong("id")) {
                    continue;
                }
                // 开始及初始化数据
                this.getModel().beginInit();
                // 插入一行
                int rowIndex = this.getModel().createNewEntryRow("entryentity");
                // Each kept line becomes one new row, set inside its own init bracket, with
                // currency from the standard or else from the header.
                this.getModel().setValue(STANDARDITEM, stdScmItem.get(STANDARDITEM), rowIndex);
                if (null != stdScmItem.get("salarystandard.currency")) {
                    this.getModel().setValue(CURRENCYENT, stdScmItem.get("salarystandard.currency"), rowIndex);

                } else {
                    this.getModel().setValue(CURRENCYENT, currencyObj, rowIndex);
                }
                this.getModel().setValue(FREQUENCY, stdScmItem.get("salarystandard.frequency"), rowIndex);
                // 结束初始化数据
                this.getModel().endInit();
            }
            // 更新页面
            this.getView().updateView("entryentity");
        }
    }

    /**
     * Puts on the header the scheme version that fits the chosen structure and organisation.
     */
    private void setStdScm(DynamicObject newDy) {
        long id = newDy.getLong("id");
        // The helper returns schemes keyed by structure id; only the entry for this id is used.
        Map<Long, List<DynamicObject>> listMap = SalaryStandardScmHelper.queryStdScmMapByStructureIds(
                Sets.newHashSet(id));

        // 标准薪酬体系为空，清空
        if (CollectionUtils.isEmpty(listMap) || CollectionUtils.isEmpty(listMap.get(id))) {
            // With no scheme for the structure, the salary entry is cleared and the stdscm field
            // is not changed by this method.
            this.clearEntity();
            return;
        }
        // 获取 活动版本
        List<DynamicObject> list = listMap.get(id);
        // The chosen version id may be null; it is still written to the field, clearing any
        // earlier scheme.
        Long stdScmVid = this.getStdScmVid(list);
        this.getModel().setValue(STDSCM, stdScmVid);
        // A null version keeps the field empty and shows a tip asking the user to change
        // organisation or structure.
        if (null == stdScmVid) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString(
                            "所选择的薪酬结构在当前薪酬管理组织下没有匹配的定调薪项目，请重新选择薪酬管理组织或者薪酬结构。", "CandidateSalaryOfferPlugin_6", "swc-hcdm-formplugin"));
            return;
        }
        this.getView().updateView("stdscm");
    }

    /**
     * Chooses the sourcevid of one scheme: a single scheme is taken as is, otherwise the
     * organisation decides.
     */
    private Long getStdScmVid(List<DynamicObject> list) {
        if (!CollectionUtils.isEmpty(list)) {
            // Example: one scheme with sourcevid 501 returns 501 even if its createorg differs
            // from the header organisation.
            if (list.size() == 1) {
                return list.get(0).getLong("sourcevid");
            } else if (null == this.getModel().getDataEntity().get(SALARY_ADJ_ORG)) {
                return null;
            } else {
                // 根据组织过滤
                for (DynamicObject stdScmDy : list) {
                    // With several schemes, the first whose createorg id equals the header
                    // organisation id is used; if none match, null is returned.
                    if (stdScmDy.getLong("createorg.id") == this.getModel().getDataEntity().getLong(
                            SALARY_ADJ_ORG + ".id")) {
                        return stdScmDy.getLong("sourcevid");
                    }
                }
            }
        }

        return null;
    }

    /**
     * Merges the page's offer-condition rows into the stored rows by standarditemoffer number and
     * returns the rows to pass to delete.
     */
    private List<DynamicObject> dealEntryEntityOffer(final DynamicObjectCollection entryentityoffer,
            final DynamicObjectCollection entryentityofferPage) {
        List<DynamicObject> deleteList = new ArrayList<>(10);
        // Numbers of the stored rows; a page row without an item gives a null number.
        List<String> standardItemNumberList = entryentityoffer.stream()
                .map(object -> object.getString("standarditemoffer.number"))
                .collect(Collectors.toList());

        List<String> standardItemPageNumberList = entryentityofferPage.stream()
                .map(object -> object.getString("standarditemoffer.number"))
                .collect(Collectors.toList());

        // Collectors.toMap throws IllegalStateException when two page rows share a number, for
        // example two empty rows both mapping to null.
        Map<String, DynamicObject> standardItemPageMap = entryentityofferPage.stream()
                .collect(Collectors.toMap(object -> object.getString("standarditemoffer.number"),
                        e1 -> e1));

        // 求两个集合的交集 需要覆盖的
        List<String> intersections = standardItemNumberList.stream()
                .filter(item -> standardItemPageNumberList.contains(item))
                .collect(Collectors.toList());
        // 求在数据集合中 而不在 当前页面集合中的，需要删除的
        List<String> deletes = standardItemNumberList.stream()
                .filter(item -> !standardItemPageNumberList.contains(item))
                .collect(Collectors.toList());
        // 求在 页面集合中，而不在数据集合中，需要新增的数据
        List<String> adds = standardItemPageNumberList.stream()
                .filter(item -> !standardItemNumberList.contains(item))
                .collect(Collectors.toList());

        // Example: stored A and B, page B and C; B is overwritten from the page and listed, A is
        // listed and removed from the collection, C is added below.
        Iterator<DynamicObject> iterator = entryentityoffer.iterator();
        while (iterator.hasNext()) {
            DynamicObject entry = iterator.next();
            String standarditemNumber = entry.getString("standarditemoffer.number");
            // 需要覆盖的
            if (!SWCListUtils.isEmpty(intersections) && intersections.contains(standarditemNumber)) {
                // Seq and amount of the stored row are overwritten from the page row with the same
                // number.
                DynamicObject standardItemPage = standardItemPageMap.get(standarditemNumber);
                entry.set("seq", standardItemPage.getLong("seq"));
                entry.set("confirmedamountoffer", standardItemPage.getBigDecimal("confirmedamountoffer"));
                // The overwritten row is also added to the returned list, alongside the removed
                // rows.
                deleteList.add(entry);
            }
            // 需要删除的数据
            if (!SWCListUtils.isEmpty(deletes) && deletes.contains(standarditemNumber)) {
                // Removal goes through the iterator so the collection is not modified during a
                // for-each pass.
                deleteList.add(entry);
                iterator.remove();
            }
        }
        // Page rows whose number is absent from storage become new stored rows in page order.
        if (!SWCListUtils.isEmpty(adds)) {
            // 需要新增的数据
            for (String add : adds) {
                DynamicObject entity = new DynamicObject(entryentityoffer.getDynamicObjectType());
                // 拿到需要新增的标准薪酬项目
                DynamicObject dynamicObject = standardItemPageMap.get(add);
                // Page rows with no item (id 0) are not stored.
                if (dynamicObject.getLong("standarditemoffer.id") == 0L) {
                    continue;
                }
                entity.set("seq", dynamicObject.getLong("seq"));
                entity.set(STANDARDITEM_OFFER, dynamicObject.getLong(STANDARDITEM_OFFER + ".id"));
                entity.set("confirmedamountoffer", dynamicObject.getBigDecimal("confirmedamountoffer"));

                entryentityoffer.add(entity);
            }
        }

        return deleteList;
    }

    /**
     * Same merge as dealEntryEntityOffer, for the salary entry, also copying row currency,
     * frequency, amount, issend and remark.
     */
    private List<DynamicObject> dealEntryEntity(final DynamicObjectCollection entryentity,
            final DynamicObjectCollection entryentityPage) {
        List<DynamicObject> deleteList = new ArrayList<>(10);

        List<String> standardItemNumberList = entryentity.stream()
                .map(object -> object.getString(STANDARDITEM + ".number"))
                .collect(Collectors.toList());

        List<String> standardItemPageNumberList = entryentityPage.stream()
                .map(object -> object.getString(STANDARDITEM + ".number"))
                .collect(Collectors.toList());
        // Keys are item numbers; duplicate numbers among page rows make toMap throw
        // IllegalStateException.
        Map<String, DynamicObject> standardItemPageMap = entryentityPage.stream()
                .collect(Collectors.toMap(object -> object.getString(STANDARDITEM + ".number"),
                        e1 -> e1));
        // 求两个集合的交集 需要覆盖的
        List<String> intersections = standardItemNumberList.stream()
                .filter(item -> standardItemPageNumberList.contains(item))
                .collect(Collectors.toList());
        // 求在数据集合中 而不在 当前页面集合中的，需要删除的
        List<String> deletes = standardItemNumberList.stream()
                .filter(item -> !standardItemPageNumberList.contains(item))
                .collect(Collectors.toList());
        // 求在 页面集合中，而不在数据集合中，需要新增的数据
        List<String> adds = standardItemPageNumberList.stream()
                .filter(item -> !standardItemNumberList.contains(item))
                .collect(Collectors.toList());

        // Example: stored items X and Y, page Y and Z; Y gets the page values and is listed, X is
        // listed and removed, Z becomes a new row.
        Iterator<DynamicObject> iterator = entryentity.iterator();
        while (iterator.hasNext()) {
            DynamicObject entry = iterator.next();
            String standarditemNumber = entry.getString(STANDARDITEM + ".number");
            // 需要覆盖的
            if (!SWCListUtils.isEmpty(intersections) && intersections.contains(standarditemNumber)) {
                // Currency and frequency are copied as id strings taken from the page row.
                DynamicObject standardItemPage = standardItemPageMap.get(standarditemNumber);
                entry.set("seq", standardItemPage.getLong("seq"));
                entry.set(CURRENCYENT, standardItemPage.getString(CURRENCYENT + ".id"));
                entry.set(FREQUENCY, standardItemPage.getString(FREQUENCY + ".id"));
                entry.set(CONFIRMED_AMOUNT, standardItemPage.getBigDecimal(CONFIRMED_AMOUNT));
                entry.set("issend", standardItemPage.getString("issend"));
                entry.set("remark", standardItemPage.getString("remark"));
                // Matched rows join the returned list as well as removed ones.
                deleteList.add(entry);
            }
            // 需要删除的数据
            if (!SWCListUtils.isEmpty(deletes) && deletes.contains(standarditemNumber)) {
                // Rows whose item left the page are removed from the collection that is saved.
                deleteList.add(entry);
                iterator.remove();
            }
        }
        // Page-only items are appended as new rows in the stored collection.
        if (!SWCListUtils.isEmpty(adds)) {
            // 需要新增的数据
            for (String add : adds) {
                DynamicObject entity = new DynamicObject(entryentity.getDynamicObjectType());
                // 拿到需要新增的标准薪酬项目
                DynamicObject object = standardItemPageMap.get(add);
                // A page row with item id 0 is skipped.
                if (object.getLong(STANDARDITEM + ".id") == 0L) {
                    continue;
                }
                entity.set("seq", object.getLong("seq"));
                entity.set(STANDARDITEM, object.getLong(STANDARDITEM + ".id"));
                entity.set(CURRENCYENT, object.getLong(CURRENCYENT + ".id"));
                entity.set(FREQUENCY, object.getLong(FREQUENCY + ".id"));
                // This field key is set as "issend", the spelling also used in
                // saveNewCandidateToDb.
                entity.set("issend", object.getString("issend"));
                entity.set("remark", object.getString("remark"));
                entity.set(CONFIRMED_AMOUNT, object.getBigDecimal(CONFIRMED_AMOUNT));
                // 添加分录数据
                entryentity.add(entity);
            }
        }
        return deleteList;
    }

    /**
     * Adds status "C", enable "1" and the standard item entity's base data rights for the header
     * organisation.
     */
    private void addStandardItemFilter(BeforeF7SelectEvent beforeF7SelectEvent, List<QFilter> filters) {
        // Without an organisation the lookup is cancelled and a tip shown, but the filters are
        // still built and the caller still installs them.
        if (Objects.isNull(this.getModel().getDataEntity().getDynamicObject(SALARY_ADJ_ORG))) {
            // 阻止弹框,显示提示语："请先选择薪酬管理组织"，后阻止弹框
            beforeF7SelectEvent.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先选择薪酬管理组织。", "CandidateSalaryOfferPlugin_3",
                    "swc-hcdm-formplugin"));
        }
        // Both conditions are and-ed into one filter object before it is added.
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and(new QFilter("enable", "=", "1"));
        filters.add(qFilter);
        // 添加 组织过滤
        this.getBaseOrgFilters(filters, "hsbs_standarditem");
    }

    /**
     * Builds and installs the structure lookup filters, on the same pattern as the standard item
     * filter, with the structure entity's base data rights.
     */
    private void addStructureFilter(BeforeF7SelectEvent beforeF7SelectEvent, List<QFilter> filters) {
        if (Objects.isNull(this.getModel().getDataEntity().getDynamicObject(SALARY_ADJ_ORG))) {
            // 阻止弹框,显示提示语："请先选择薪酬管理组织"，后阻止弹框
            beforeF7SelectEvent.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先选择薪酬管理组织。", "CandidateSalaryOfferPlugin_3",
                    "swc-hcdm-formplugin"));
        }
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and(new QFilter("enable", "=", "1"));
        filters.add(qFilter);
        // 添加 组织过滤
        this.getBaseOrgFilters(filters, "hcdm_salaystructure");
        // 添加多组织 各自的过滤
        beforeF7SelectEvent.setCustomQFilters(filters);
    }

    /**
     * Like the structure filter, but returns at once when no organisation is set, and restricts
     * reasons to the DECATTRTYPE attribution type.
     */
    private void addSalaryAdjustrsnFilter(BeforeF7SelectEvent beforeF7SelectEvent, List<QFilter> filters) {
        if (Objects.isNull(this.getModel().getDataEntity().getDynamicObject(SALARY_ADJ_ORG))) {
            // 阻止弹框,显示提示语："请先选择薪酬管理组织"，后阻止弹框
            beforeF7SelectEvent.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先选择薪酬管理组织。", "CandidateSalaryOfferPlugin_3",
                    "swc-hcdm-formplugin"));
            // Returning here means no custom filters are installed for this lookup.
            return;
        }
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and(new QFilter("enable", "=", "1"));
        // The attribution code comes from the AdjAttributionType enum.
        qFilter.and(new QFilter("attributiontype", "=", AdjAttributionType.DECATTRTYPE.getCode()));
        filters.add(qFilter);
        // 添加 组织过滤
        this.getBaseOrgFilters(filters, "hsbs_salaryadjustrsn");
        // 添加多组织 各自的过滤
        beforeF7SelectEvent.setCustomQFilters(filters);
    }

    /**
     * Adds the permission helper's base data filter for the entity and the header organisation id;
     * a null filter adds nothing.
     */
    private void getBaseOrgFilters(List<QFilter> filters, String entityName) {

        // 用基础资料数据权限构造筛选条件并应用在查询里
        QFilter baseDataFilter = SWCPermissionServiceHelper.getBaseDataFilter(entityName, this.getModel().getDataEntity().getLong(SALARY_ADJ_ORG + ".id"));
        if (null != baseDataFilter) {
            filters.add(baseDataFilter);
        }
    }

    /**
     * Limits the standard item lookup to enabled items of the header scheme that belong to the
     * header salary structure.
     */
    private void addSelectFilter(List<QFilter> filters, BeforeF7SelectEvent beforeF7SelectEvent) {
        Object stdScm = this.getModel().getDataEntity().get(STDSCM);
        // 如果 薪酬方案为空，不弹出标准薪酬项目
        if (null == stdScm) {
            // The constant comparison is never true, so with no scheme the lookup shows no items.
            filters.add(new QFilter("1", "!=", 1));
            return;
        }

        // A scheme that is not found with status "C" returns null, and the next line would throw.
        DynamicObject stdScmEntObj = this.getStdScm(this.getModel().getDataEntity().getLong("stdscm.id"));
        DynamicObjectCollection stdScmItems = stdScmEntObj.getDynamicObjectCollection("entryentity");
        List<Long> standardItemId = Lists.newArrayListWithExpectedSize(stdScmItems.size());
        for (DynamicObject stdScmItem : stdScmItems) {
            if (!SWCStringUtils.equals(stdScmItem.getString("standarditem.enable"), "1")) {
                continue;
            }

            // Only lines for the current structure contribute; an empty result list gives an "in"
            // condition over no ids.
            if (stdScmItem.getLong("salstructurent.id") == this.getModel().getDataEntity().getLong(
                    "salarystructure.id")) {
                standardItemId.add(stdScmItem.getLong("standarditem.id"));
            }
        }
        // Example: scheme lines (structure 10, item 7, enabled), (10, 8, disabled), (11, 9,
        // enabled) with header structure 10 give ids [7].
        filters.add(new QFilter("id", "in", standardItemId));
    }

    /**
     * Sends a fixed map with salaryStatus set to SALARY_OK to the parent page; nothing else is
     * returned.
     */
    private void returnDataToParent(String billNo) {
        IFormView view = this.getView();
        Map<String, String> map = Maps.newHashMap();
        // The parent is told that setting the salary is done.
        map.put("salaryStatus", SALARY_OK);
        view.returnDataToParent(map);
    }

    /**
     * Creates the candidate bill from the page when no stored bill matches the offer, and returns
     * its bill number, or null when the save fails.
     */
    private String saveNewCandidateToDb(DynamicObject emptyCandidate) {

        // 页面赋值后再做save动作
        this.dealEmptyCandidate(this.getSaveFieldInForm(), emptyCandidate);
        // 特殊字段
        emptyCandidate.set(SALARY_STRUCTURE, this.getModel().getDataEntity().get(SALARY_STRUCTURE));
        // As in the update path, the salary type is stored as the string of the salarytypenew id.
        emptyCandidate.set(SALARY_TYPE, String.valueOf(this.getModel().getDataEntity().getLong(SALARY_TYPE_NEW
                + ".id")));
        // The new bill starts in status "A" with the header currency copied across.
        emptyCandidate.set("billstatus", "A");
        emptyCandidate.set(CURRENCY, this.getModel().getDataEntity(true).get(CURRENCY));
        // 数据库entry
        DynamicObjectCollection entry = emptyCandidate.getDynamicObjectCollection("entryentity");
        // 页面entry
        DynamicObjectCollection entryCollection = this.getModel().getEntryEntity("entryentity");
        // Only page rows with a standard item id above 0 are copied; empty rows are dropped.
        entryCollection.stream().forEach(object -> {
            DynamicObject entity = new DynamicObject(entry.getDynamicObjectType());
            // Each new row is built from plain ids and values read from the page row.
            if (object.getLong(STANDARDITEM + ".id") > 0L) {
                entity.set("seq", object.getLong("seq"));
                entity.set(STANDARDITEM, object.getLong(STANDARDITEM + ".id"));
                entity.set(CURRENCYENT, object.getLong(CURRENCYENT + ".id"));
                entity.set(FREQUENCY, object.getLong(FREQUENCY + ".id"));
                entity.set("issend", object.getString("issend"));
                entity.set("remark", object.getString("remark"));
                entity.set(CONFIRMED_AMOUNT, object.getBigDecimal(CONFIRMED_AMOUNT));

                // 添加分录数据
                entry.add(entity);
            }
        });

        // entryentityoffer
        DynamicObjectCollection entryOffer = emptyCandidate.getDynamicObjectCollection("entryentityoffer");
        DynamicObjectCollection entryOfferCollection = this.getModel().getEntryEntity(
                "entryentityoffer");
        // Offer-condition rows follow the same rule: only rows with an item id above 0 are saved.
        entryOfferCollection.stream().forEach(object -> {
            DynamicObject entityOffer = new DynamicObject(entryOffer.getDynamicObjectType());
            if (object.getLong("standarditemoffer.id") > 0L) {
                entityOffer.set("seq", object.getLong("seq"));
                entityOffer.set("standarditemoffer", object.getLong("standarditemoffer.id"));
                entityOffer.set("confirmedamountoffer", object.getBigDecimal("confirmedamountoffer"));
                // 添加分录数据
                entryOffer.add(entityOffer);
            }
        });
        // 编码规则
        String billNo = CodeRuleServiceHelper.getNumber("hcdm_candidatebill", emptyCandidate, null);
        // The number rule service supplies the bill number; a blank result falls back to the
        // current time in whole seconds.
        if (StringUtils.isNotBlank(billNo)) {
            emptyCandidate.set("billno", billNo);
        } else {
            // Example: 1234567890123 milliseconds divided by 1000 gives "1234567890".
            emptyCandidate.set("billno", String.valueOf(System.currentTimeMillis() / 1000L));
        }
        // 构建默认值 org creator create_time
        emptyCandidate.set("org", RequestContext.get().getOrgId());
        // Organisation, creator and creation time come from the request context and the clock, not
        // from the page.
        emptyCandidate.set("creator", RequestContext.get().getCurrUserId());
        emptyCandidate.set("createtime", new Date());

        // Saves through the standard save operation; a failed save shows its message and gives null.
        OperationResult result = OperationServiceHelper.executeOperate("save", "hcdm_candidatebill",
                new DynamicObject[]{emptyCandidate}, OperateOption.create());
        if (!result.isSuccess()) {
            this.getView().showErrorNotification(result.getMessage());
            return null;
        }
        // The bill number is read back from the object after the save.
        return emptyCandidate.getString("billno");
    }

    /**
     * Copies each named header field from the page data entity onto the target object under the
     * same key.
     */
    private void dealEmptyCandidate(List<String> names, DynamicObject dynamicObject) {
        for (String name : names) {
            // Names must exist as properties on both entities; keys come from getSaveFieldInForm.
            dynamicObject.set(name, this.getModel().getDataEntity(true).get(name));
        }
    }

    /**
     * The six header fields copied as-is by both save paths: currency, recruit id, offer code,
     * scheme, organisation and offer id.
     */
    private List<String> getSaveFieldInForm() {
        List<String> names = new ArrayList<>(16);
        names.add(CURRENCY);
        names.add(RECRUITID);
        names.add(OFFER_CODE);
        names.add(STDSCM);
        names.add(SALARY_ADJ_ORG);
        names.add(OFFER_ID);
        return names;
    }

    /**
     * Attaches this plugin to each named control according to its type; a missing or other control
     * is skipped.
     */
    private void addBeforeF7SelectListener(String... fields) {
        for (String field : fields) {
            Control control = this.getView().getControl(field);
            // Basedata fields get the F7 listener, which routes their lookups to beforeF7Select.
            if (control instanceof BasedataEdit) {
                BasedataEdit basedataEdit = (BasedataEdit) control;
                basedataEdit.addBeforeF7SelectListener(this);
            }
            // Text fields get a click listener instead.
            if (control instanceof TextEdit) {
                TextEdit textEdit = this.getView().getControl(field);
                textEdit.addClickListener(this);
            }
        }
    }

    /**
     * Builds "country equals the given path's id OR area type is '1'" and adds it as one filter.
     */
    private void addCountryFilter(List<QFilter> filters, String country) {
        Long countryId = this.getModel().getDataEntity().getLong(country);
        // The country id is read from the header through the dotted path passed in.
        QFilter countryFilter = new QFilter(COUNTRY, "=", countryId);
        // The or keeps records of area type "1" whatever the country.
        countryFilter.or(new QFilter(AREATYPE, "=", "1"));
        filters.add(countryFilter);
    }

    /**
     * 过滤已录入的数据
     *
     * @param filters        过滤条件
     * @param field          标准薪酬项目id字段
     * @param entityFieldKey 分录标识
     */
    private void addRepeatFilter(List<QFilter> filters, String field, String entityFieldKey) {

        // Collects the ids already picked in the given entry so the lookup hides them.
        DynamicObjectCollection collection = this.getModel().getEntryEntity(entityFieldKey);
        if (collection.size() > 0) {
            // Every row contributes, so an empty row adds id 0 to the list.
            List<Long> itemIds = collection.stream()
                    .map(row -> row.getLong(field))
                    .collect(Collectors.toList());
            // A non-empty entry always yields a non-empty list here, since each row adds one id.
            if (itemIds.size() != 0) {
                QFilter idFilter = new QFilter("id", "not in", itemIds);
                filters.add(idFilter);
            }
        }
    }

    /**
     * 处理清空 薪酬结构、薪酬项目
     */
    private void cleanSalaryStructureAndRelatedField() {
        // 开始及初始化数据
        this.getModel().beginInit();
        // 清空薪酬结构、调薪原因
        this.getModel().setValue(SALARY_STRUCTURE, null);
        // Structure and salary type are cleared inside the init bracket, then the salary rows and
        // offer-condition rows are deleted, and the whole view is refreshed.
        this.getModel().setValue(SALARY_TYPE_NEW, null);
        // 清空分录
        this.clearEntity();
        // 清空录用条件
        this.getModel().deleteEntryData(ENTRYENTITYOFFER);
        // 结束初始化数据
        this.getModel().endInit();
        // A full refresh is used because several fields and both entries changed.
        this.getView().updateView();
    }

    /**
     * Reacts to a new salary management organisation by asking before clearing the bill data.
     */
    private void showOrgChangeConfirm(PropertyChangedArgs args) {
        // 如果切换不同组织，明细数据置为空
        ChangeData[] changeData = args.getChangeSet();
        DynamicObject oldDy = (DynamicObject) changeData[0].getOldValue();
        DynamicObject newDy = (DynamicObject) changeData[0].getNewValue();

        // Reselecting the same organisation does nothing.
        if (Objects.nonNull(oldDy) && Objects.nonNull(newDy) && oldDy.getLong("id") == newDy.getLong("id")) {
            return;
        }

        // A first selection, with no old value, passes without a prompt and keeps existing data.
        if (Objects.nonNull(oldDy)) {
            // 提示变更组织信息，确认后清除表格
            String msg = ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换?", "CandidateSalaryOfferPlugin_4", "swc-hcdm-formplugin");
            // The old organisation is cached as a Base64 string so confirmCallBack can restore it
            // if the user declines.
            this.getPageCache().remove("oldorgdy");
            this.getPageCache().put("oldorgdy", SerializationUtils.serializeToBase64(oldDy));
            this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CHANGE_ORG, this));
        }

    }

    /**
     * 根据金额计算总额
     */
    private void setTotalAmount() {
        // Builds the total label from the salary entry, one part per currency and frequency pair.
        List<String>
                result = this.getDifferentTotalAmountStrList(this.getModel().getEntryEntity("entryentity"));
        // Parts are joined with "+", e.g. two groups give "partA+partB".
        if (result.size() > 0) {
            // 给具体值
            this.setCalConfirmAmount(String.join("+", result));
        } else {
            // A single space is passed because setCalConfirmAmount ignores empty strings, so the
            // label is blanked.
            this.setCalConfirmAmount(" ");
            this.getView().updateView(AMOUNT_LAB);
        }
    }

    /**
     * Writes the text to the amount label control and refreshes it; null or empty text leaves the
     * label as it was.
     */
    private void setCalConfirmAmount(String str) {
        if (StringUtils.isNotEmpty(str)) {
            Label tab = this.getControl(AMOUNT_LAB);
            tab.setText(str);
            this.getView().updateView(AMOUNT_LAB);
        }
    }

    /**
     * Groups rows by row currency and frequency, sums each group and formats it as sign, amount
     * and "/" plus frequency name.
     */
    private List<String> getDifferentTotalAmountStrList(DynamicObjectCollection entryEntities) {
        // A null or empty entry gives an empty immutable list.
        if (CollectionUtils.isEmpty(entryEntities)) {
            return ImmutableList.of();
        }
        List<String> result = Lists.newArrayListWithExpectedSize(entryEntities.size());
        // Hold one currency object and one frequency object per id for the sign, precision and
        // name used later.
        Map<Long, DynamicObject> currencyMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        Map<Long, DynamicObject> frequencyMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        Map<Long, Map<Long, List<DynamicObject>>> currencyGroupMap = Maps.newHashMapWithExpectedSize(
                entryEntities.size());
        for (DynamicObject entryEntity : entryEntities) {
            DynamicObject frequencyDy = entryEntity.getDynamicObject(FREQUENCY);
            DynamicObject currencyDy = entryEntity.getDynamicObject(CURRENCYENT);
            BigDecimal amount = entryEntity.getBigDecimal(CONFIRMED_AMOUNT);
            // Rows missing a frequency, currency or amount are left out; a zero amount still
            // counts.
            if (Objects.isNull(frequencyDy) || Objects.isNull(currencyDy) || Objects.isNull(amount)) {
                continue;
            }
            currencyMap.put(currencyDy.getLong("id"), currencyDy);
            frequencyMap.put(frequencyDy.getLong("id"), frequencyDy);
            // Nested grouping: currency id, then frequency id, then the list of rows.
            Map<Long, List<DynamicObject>>
                    frequencyGroupMap = currencyGroupMap.computeIfAbsent(currencyDy.getLong("id"),
                    id -> Maps.newHashMap());
            List<DynamicObject>
                    dataList = frequencyGroupMap.computeIfAbsent(frequencyDy.getLong("id"),
                    id -> Lists.newArrayList());
            dataList.add(entryEntity);
            frequencyGroupMap.put(frequencyDy.getLong("id"), dataList);
            currencyGroupMap.put(currencyDy.getLong("id"), frequencyGroupMap);
        }
        // Output follows HashMap iteration order, not row order.
        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> currencyEntry : currencyGroupMap.entrySet()) {
            Map<Long, List<DynamicObject>> currencyEntryValue = currencyEntry.getValue();
            for (Map.Entry<Long, List<DynamicObject>> frequencyEntry : currencyEntryValue.entrySet()) {
                StringBuilder temp = new StringBuilder();
                List<DynamicObject> frequencyEntryValue = frequencyEntry.getValue();
                // Example: monthly rows of 1000 and 2000 in one currency sum to 3000.
                BigDecimal confirmAmount = frequencyEntryValue.stream()
                        .map(row -> row.getBigDecimal(CONFIRMED_AMOUNT))
                        .reduce(BigDecimal.ZERO,
                                BigDecimal::add);
                // The currency sign leads the part, and the precision is parsed with
                // Integer.parseInt, so a non-numeric value throws.
                String sign = currencyMap.get(currencyEntry.getKey()).getString("sign");
                // Amount precision of the currency sets the scale used below.
                String pricePrecision = currencyMap.get(currencyEntry.getKey()).getString("amtprecision");
                String frequencyName = frequencyMap.get(frequencyEntry.getKey()).getString("name");
                // HALF_DOWN rounds 12.345 at scale 2 to 12.34 and 12.346 to 12.35; the scaled text
                // then goes through the helper's number formatter.
                temp.append(sign)
                        .append(CandidateSetSalApplyHelper.fmtMicrometer(
                                // 按币别金额精度处理
                                confirmAmount.setScale(Integer.parseInt(pricePrecision), RoundingMode.HALF_DOWN).toString()))
                        .append('/')
                        .append(frequencyName);
                result.add(temp.toString());
            }
        }
        return result;
    }

    /**
     * 获取标准薪酬方案
     */
    private DynamicObject getStdScm(long stdscmId) {
        // 获取标准薪酬方案
        SWCDataServiceHelper service = new SWCDataServiceHelper("hcdm_stdscm");
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and(new QFilter("id", "=", stdscmId));
        return service.queryOne(
                // @formatter:off
                "id, entryentity, entryentity.salstructurent, standarditem, entryentity.standarditem.enable, " + "salarystandard.frequency, salarystandard.currency", new QFilter[]{qFilter});
        // @formatter:on
    }

    /**
     * Restores a field from a Base64 snapshot in the page cache and removes the cache keys; no
     * snapshot means no change.
     */
    private void setOldValue(String oldValueCacheKey, String newValueCacheKey, String key) {
        String oldDyStr = this.getPageCache().get(oldValueCacheKey);
        // Guava's Strings treats both null and empty as missing.
        if (Strings.isNullOrEmpty(oldDyStr)) {
            return;
        }
        // Turns the Base64 string back into the DynamicObject that showOrgChangeConfirm stored.
        DynamicObject oldDy = (DynamicObject) SerializationUtils.deSerializeFromBase64(
                oldDyStr);
        // The restore happens inside the same init bracket used for other automatic sets in this
        // class.
        this.getModel().beginInit();
        this.getModel().setValue(key, oldDy);
        this.getModel().endInit();
        // Both keys are removed; the caller passes an empty string as the second key.
        this.getPageCache().remove(oldValueCacheKey);
        this.getPageCache().remove(newValueCacheKey);

        this.getView().updateView(key);
    }

    /**
     * Blanks every field of ENTRYENTITY_LIST in one row and refreshes each field's cell.
     */
    private void clearCurrentRow(DynamicObject currentRow, int rowIndex) {
        // 清空当前行
        this.getModel().beginInit();
        // Each of the six keys is set to null at the given row, and that cell is refreshed.
        for (String key : ENTRYENTITY_LIST) {
            this.getModel().setValue(key, null, rowIndex);
            this.getView().updateView(key, rowIndex);
        }
        // 根据金额计算总额
        this.setTotalAmount();
        // The total is recomputed before the init bracket closes, so the label reflects the blank
        // row.
        this.getModel().endInit();
    }
}
