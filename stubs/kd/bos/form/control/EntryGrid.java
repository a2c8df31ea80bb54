/* Stand-in of the low-code platform (host): the grid of an entry; what it is told is logged on its view. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Container {
    private String entryKey;
    private boolean splitPage;
    private int pageRow;
    protected int[] selectedRows = new int[0];
    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private final List<EntryGridSetRowDataListener> setRowDataListeners = new ArrayList<>();

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public void addSetRowDataListener(EntryGridSetRowDataListener listener) {
        setRowDataListeners.add(listener);
    }

    public List<EntryGridBindDataListener> getDataBindListeners() {
        return dataBindListeners;
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    public List<EntryGridSetRowDataListener> getSetRowDataListeners() {
        return setRowDataListeners;
    }

    public void endInit() {
    }

    /** Tells the bind listeners the rows of the model's entry. */
    public void bindData() {
        DynamicObjectCollection entry = view.getModel().getEntryEntity(entryKey);
        List<RowDataEntity> rows = new ArrayList<>();
        for (int i = 0; entry != null && i < entry.size(); i++) {
            rows.add(new RowDataEntity(i, entry.get(i)));
        }
        EntryGridBindDataEvent event = new EntryGridBindDataEvent(this, rows);
        new ArrayList<>(dataBindListeners).forEach(listener -> listener.entryGridBindData(event));
    }

    /** Host side: takes the rows selected on the grid that this one replaces. */
    public void keepSelection(EntryGrid old) {
        selectedRows = old.selectedRows;
    }

    /**
     * This stub keeps only the row indexes and ignores focusRow, while the platform's grid also
     * sends the selection and the focused row to the client.
     */
    public void selectRows(int[] rows, int focusRow) {
        this.selectedRows = rows == null ? new int[0] : rows.clone();
    }

    public void setCellStyle(List<CellStyle> styles) {
        styles.forEach(s -> view.log("cellstyle " + s.getFieldKey() + "[" + s.getRow() + "]=" + s.getForeColor()));
    }

    public void setFloatBottomData(Map<String, Object> data) {
        data.forEach((k, v) -> view.log("bottom " + k + "=" + v));
    }
}
