/* Stand-in of the low-code platform (host): a label; its text is logged on its view. */
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        view.log("label " + key + "=" + text);
    }

    public String getText() {
        return text;
    }
}
