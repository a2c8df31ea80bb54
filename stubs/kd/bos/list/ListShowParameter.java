/* Stand-in of the low-code platform (host): what a list (or F7 selection list) is opened with. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String billFormId;
    private boolean multiSelect;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public String toString() {
        return super.toString() + " list " + billFormId + " filters " + listFilterParameter.getQFilters()
            + (listFilterParameter.getOrderBy() == null ? "" : " order " + listFilterParameter.getOrderBy())
            + " multi=" + multiSelect;
    }
}
