/* Stand-in of the low-code platform (host): how and where a form is opened. */
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
