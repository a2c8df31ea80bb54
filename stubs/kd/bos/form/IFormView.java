/* Stand-in of the low-code platform (host): a form page as the plug-ins see it. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    IFormView getParentView();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    /** Stand-in only: records what the page shows, for the host to print. */
    void log(String line);
}
