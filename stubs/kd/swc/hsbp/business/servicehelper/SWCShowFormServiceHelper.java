/* Stand-in of the low-code platform (host): show parameters of common forms of the salary cloud. */
package kd.swc.hsbp.business.servicehelper;

import java.util.List;

import kd.bos.form.FormShowParameter;

public class SWCShowFormServiceHelper {
    /** The operation result form with these messages (custom params operationName, title, messages). */
    public static FormShowParameter getOperationResultParameter(String operationName, String title,
        List<String> messages) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.setCustomParam("operationName", operationName);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("messages", messages);
        return parameter;
    }
}
