/* Stand-in of the low-code platform (host): builds the show parameters of common forms. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String entityId, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(entityId);
        parameter.setMultiSelect(multiSelect);
        return parameter;
    }
}
