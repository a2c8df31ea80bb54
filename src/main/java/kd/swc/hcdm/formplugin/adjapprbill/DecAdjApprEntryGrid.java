package kd.swc.hcdm.formplugin.adjapprbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.control.EntryGrid;

/**
 * The approval bill's detail grid. Its rows are the bill's stored persons: binding it loads them
 * into the entry again unless rows changed on the page wait to be saved (changedEntryRow).
 */
public class DecAdjApprEntryGrid extends EntryGrid {
    /** Sends the columns' default hide and freeze settings to the client. */
    public void initGridConfig(Map<String, GridConfigurationRow> gridConfig) {
        List<String> settings = new ArrayList<>();
        gridConfig.values().forEach(row -> settings.add(row.getFieldKey() + (row.isHide() ? " hide" : "")
            + (row.isFreeze() ? " freeze" : "")));
        settings.sort(null);
        getView().updateControlMetadata(getKey(), Map.of("gridconfig", settings));
    }

    /** The selected rows that the entry holds, in ascending order. */
    public int[] getSelectRows() {
        int size = getView().getModel().getEntryEntity(getEntryKey()).size();
        return Arrays.stream(selectedRows).filter(row -> row >= 0 && row < size).sorted().distinct().toArray();
    }

    @Override
    public void bindData() {
        if (getView().getPageCache().get("changedEntryRow") == null) {
            DecAdjApprFormUtils.loadEntryRows(getView());
        }
        super.bindData();
    }
}
