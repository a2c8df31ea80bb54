/* Stand-in of the low-code platform (host): the F7 opening of a field, with the list to be shown. */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private final IDataEntityProperty property;
    private final FormShowParameter formShowParameter;
    private final int row;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, FormShowParameter formShowParameter, int row) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
        this.row = row;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The filters go to the list that the F7 opens. */
    public void setCustomQFilters(List<QFilter> filters) {
        ((ListShowParameter)formShowParameter).getListFilterParameter().getQFilters().addAll(filters);
    }

    /** Filters kept with the event; the host applies them with the list's filters. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public Integer getRow() {
        return row;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
