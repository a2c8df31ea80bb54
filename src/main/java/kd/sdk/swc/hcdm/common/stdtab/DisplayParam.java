/*
 * Holds a salary standard's display settings: one count setting and two maps from id to an int
 * code, one for ranks and one for items. Both maps start empty, and the getters return them live,
 * so callers can edit them directly.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.HashMap;
import java.util.Map;

/** What a salary standard's grids show: codes (see DisplayParamHelper) per rank and item display level. */
public class DisplayParam {
    /**
     * Reads 0 until set.
     */
    private int displayOnlySalaryCount;
    private Map<Long, Integer> rankLevelValues = new HashMap<>();
    private Map<Long, Integer> itemLevelValues = new HashMap<>();

    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }

    public Map<Long, Integer> getRankLevelValues() {
        return rankLevelValues;
    }

    /**
     * Replaces the whole map, and later setRankLevelValueById calls write into the new one.
     * Passing null makes those calls throw NullPointerException.
     */
    public void setRankLevelValues(Map<Long, Integer> rankLevelValues) {
        this.rankLevelValues = rankLevelValues;
    }

    public Map<Long, Integer> getItemLevelValues() {
        return itemLevelValues;
    }

    public void setItemLevelValues(Map<Long, Integer> itemLevelValues) {
        this.itemLevelValues = itemLevelValues;
    }

    /**
     * The int is boxed. Setting the same id again overwrites its earlier code.
     */
    public void setRankLevelValueById(Long id, int value) {
        rankLevelValues.put(id, value);
    }

    public void setItemLevelValueById(Long id, int value) {
        itemLevelValues.put(id, value);
    }
}
