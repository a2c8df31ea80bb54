/*
 * Stand-in of the low-code platform (host): the base of form plug-ins. The host calls its event
 * methods; each does nothing unless the plug-in overrides it.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /** Registers this plug-in's click method for the controls with these keys. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            view.getPageCache().put("$click:" + key, "1");
        }
    }

    /** Item clicks (toolbar items) are not played by this stand-in's host. */
    public void addItemClickListeners(String... keys) {
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
    }

    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
    }

    public void getEntityType(GetEntityTypeEventArgs e) {
    }

    public void createNewData(BizDataEventArgs e) {
    }

    public void onGetControl(OnGetControlArgs e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void click(EventObject e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }

    public void clientCallBack(ClientCallBackEvent e) {
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    /** A basedata value is entered as text (typed or pasted); the plug-in may narrow the matching rows. */
    public void beforeSetItemValue(kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs e) {
    }
}
