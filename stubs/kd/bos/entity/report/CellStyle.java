/* Stand-in of the low-code platform (host): the style of one grid cell. */
package kd.bos.entity.report;

public class CellStyle {
    private int row;
    private String fieldKey;
    private String foreColor;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
