/* Stand-in of the low-code platform (host): a form page as the plug-ins see it. */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.operation.OperationResult;

public interface IFormView {
    String getPageId();

    IFormView getParentView();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    Control getRootControl();

    void createControlIndex(List<Control> controls);

    void addClientCallBack(String name);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    OperationResult invokeOperation(String operateKey);

    void close();

    void returnDataToParent(Object returnData);

    IFormView getViewNoPlugin(String pageId);

    String getEntityId();

    void setStatus(OperationStatus status);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void updateControlMetadata(String key, Map<String, Object> meta);

    /** Stand-in only: records what the page shows, for the host to print. */
    void log(String line);
}
