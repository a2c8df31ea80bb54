/* Stand-in of the low-code platform (host): the operation a page runs, as its before/after events see it. */
package kd.bos.form.operate;

public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
