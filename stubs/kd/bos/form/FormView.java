/*
 * Stand-in of the low-code platform (host): a form page holding its show parameter, model, page
 * cache, plug-ins and controls. Controls come from the plug-ins' onGetControl first, then from
 * the form's metadata (an entry's key gives its EntryGrid); what the page is told to show is kept
 * in a log for the host to print.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.CheckBoxEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.operation.OperationResult;

public class FormView implements IFormView {
    private final FormShowParameter showParameter;
    private final IFormView parentView;
    private final IPageCache pageCache;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> controlTypes = new HashMap<>();
    private final Map<String, String> controlParents = new LinkedHashMap<>();
    private final List<String> clientCallBacks = new ArrayList<>();
    private Container rootControl;
    private final List<String> log = new ArrayList<>();
    private final Map<String, Map<String, Object>> sentMetadata = new HashMap<>();
    private IDataModel model;
    private ConfirmCallBackListener lastConfirm;
    private FormShowParameter lastShown;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter showParameter, IFormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        this.pageCache = new PageCache(showParameter.getPageId());
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** Host side: the plug-in objects of the next user action take the old ones' place; the controls drop the old listeners. */
    public void replacePlugins(List<AbstractFormPlugin> next) {
        plugins.clear();
        plugins.addAll(next);
        for (Control control : controls.values()) {
            if (control instanceof EntryGrid) {
                ((EntryGrid)control).getDataBindListeners().clear();
                ((EntryGrid)control).getHyperClickListeners().clear();
                ((EntryGrid)control).getSetRowDataListeners().clear();
            } else if (control instanceof BasedataEdit) {
                ((BasedataEdit)control).getBeforeF7SelectListeners().clear();
            }
        }
    }

    /** The page's current plug-in of the class of one that an earlier action named (a callback's target), else that one. */
    public AbstractFormPlugin currentPlugin(AbstractFormPlugin named) {
        return plugins.stream().filter(plugin -> plugin.getClass() == named.getClass()).findFirst().orElse(named);
    }

    public void setModel(IDataModel model) {
        this.model = model;
        if (model instanceof FormDataModel) {
            ((FormDataModel)model).setChangeLog(this::log);
        }
    }

    /** The type ("container", "button", ...) of a control that the form defines. */
    public void defineControl(String key, String type) {
        defineControl(key, type, null);
    }

    /** The same, placed in the container with the parent key (null: the form itself) of the root control. */
    public void defineControl(String key, String type, String parent) {
        controlTypes.put(key, type);
        controlParents.put(key, parent);
    }

    /** Host side: the client call backs the plug-ins asked for since the last call. */
    public List<String> takeClientCallBacks() {
        List<String> names = new ArrayList<>(clientCallBacks);
        clientCallBacks.clear();
        return names;
    }

    /** Host side: binds every registered entry grid. */
    public void bindData() {
        for (Control control : new ArrayList<>(controls.values())) {
            if (control instanceof EntryGrid) {
                ((EntryGrid)control).bindData();
            }
        }
    }

    @Override
    public void addClientCallBack(String name) {
        clientCallBacks.add(name);
    }

    /** The form's controls as a tree (key = form id), built once from the defined controls. */
    @Override
    public Control getRootControl() {
        if (rootControl == null) {
            rootControl = new Container();
            rootControl.setKey(getEntityId());
            rootControl.setView(this);
            Map<String, Control> built = new HashMap<>();
            for (String key : controlParents.keySet()) {
                Control control = defaultControl(key);
                control.setKey(key);
                control.setView(this);
                built.put(key, control);
            }
            controlParents.forEach((key, parent) -> {
                Control holder = parent == null ? rootControl : built.get(parent);
                (holder instanceof Container ? (Container)holder : rootControl).getItems().add(built.get(key));
            });
        }
        return rootControl;
    }

    @Override
    public void createControlIndex(List<Control> list) {
        for (Control control : list) {
            control.setView(this);
            Control old = controls.put(control.getKey(), control);
            if (old instanceof EntryGrid && control instanceof EntryGrid) {
                // the selection is the client's: a grid built again under the key keeps it
                ((EntryGrid)control).keepSelection((EntryGrid)old);
            }
        }
    }

    /** The page the plug-ins last showed (host side: the list whose rows the user picks). */
    public FormShowParameter getLastShown() {
        return lastShown;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Host side: the user answers the last confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = lastConfirm;
        lastConfirm = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        for (AbstractFormPlugin plugin : plugins) {
            if (listener.getPlugin() == null || currentPlugin(listener.getPlugin()) == plugin) {
                plugin.confirmCallBack(event);
            }
        }
    }

    public List<String> takeLog() {
        List<String> lines = new ArrayList<>(log);
        log.clear();
        return lines;
    }

    @Override
    public void log(String line) {
        log.add(line);
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            for (AbstractFormPlugin plugin : plugins) {
                plugin.onGetControl(args);
            }
            control = args.getControl() != null ? args.getControl() : defaultControl(key);
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T)control;
    }

    private Control defaultControl(String key) {
        if ("container".equals(controlTypes.get(key))) {
            return new Container();
        }
        if ("label".equals(controlTypes.get(key))) {
            return new Label();
        }
        IDataEntityProperty prop = (model == null ? EntityMetadataCache.getDataEntityType(showParameter.getFormId())
            : model.getDataEntityType()).findProperty(key);
        if ("entrygrid".equals(controlTypes.get(key)) || prop instanceof EntryProp) {
            EntryGrid grid = new EntryGrid();
            grid.setEntryKey(key);
            return grid;
        }
        if (prop instanceof MulBasedataProp) {
            return new MulBasedataEdit();
        }
        if (prop instanceof BasedataProp) {
            return new BasedataEdit();
        }
        if (prop != null) {
            return Boolean.class.equals(((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty)prop).getPropertyType())
                ? new CheckBoxEdit() : new FieldEdit();
        }
        return new Control();
    }

    /** This page or one of its parents, found by page id (the stand-in keeps no page registry). */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        for (IFormView view = this; view != null; view = view.getParentView()) {
            if (view.getPageId() != null && view.getPageId().equals(pageId)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public String getEntityId() {
        return showParameter.getFormId();
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
        log("status " + status);
    }

    /**
     * The body is empty in this stub, so nothing on the page is redrawn, whereas the platform's
     * updateView() refreshes the whole page from the model.
     */
    @Override
    public void updateView() {
    }

    /** An entry grid registered under the key binds its rows again. */
    @Override
    public void updateView(String key) {
        // Only an entry grid registered under the key is rebound here; any other control, or a key
        // with no registered control, is left as it is, whereas the platform's updateView(key)
        // refreshes the display of any field or control with that key.
        if (controls.get(key) instanceof EntryGrid) {
            ((EntryGrid)controls.get(key)).bindData();
        }
    }

    /**
     * The body is empty in this stub, so the row is not redrawn, whereas the platform's
     * updateView(key, row) refreshes that one field in the given entry row.
     */
    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> meta) {
        // the same metadata sent again (by the next action's initialize) changes nothing on the page
        if (!meta.equals(sentMetadata.put(key, meta))) {
            log("control meta " + key + " " + meta);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        log("visible " + String.join(",", keys) + "=" + visible);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        log("enable " + String.join(",", keys) + "=" + enable);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        log("enable " + String.join(",", keys) + "[" + row + "]=" + enable);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        lastShown = parameter;
        log("showForm " + parameter);
    }

    @Override
    public void showTipNotification(String message) {
        log("tip " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        log("error " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        log("success " + message);
    }

    @Override
    public void showMessage(String message) {
        log("message " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(null, message, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener) {
        showConfirm(title, message, options, type, listener, null);
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        lastConfirm = listener;
        log("confirm " + (title == null ? "" : title + " | ") + message + " [" + options
            + (buttonNames == null ? "" : " " + buttonNames) + "]");
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            log("operation " + operateKey + " cancelled");
            return result;
        }
        log("operation " + operateKey);
        if ("close".equals(operateKey)) {
            close();
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeClosed(event);
        }
        if (event.isCancel() || closed) {
            return;
        }
        closed = true;
        log("closed " + getPageId());
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (callBack != null) {
            AbstractFormPlugin target = parentView instanceof FormView
                ? ((FormView)parentView).currentPlugin(callBack.getPlugin()) : callBack.getPlugin();
            target.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
        log("returnDataToParent " + returnData);
    }
}
