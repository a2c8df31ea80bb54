/*
 * Bundles one salary standard's parts into a single object that pages can share. The head starts
 * null. The two lists, the display settings and the style map start as empty instances, so callers
 * can add to them through the getters without a null check, unless a setter has put null in.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.swc.hcdm.common.entity.salarystandard.PreviewStyleEntity;

/**
 * The data of a salary standard as its pages share it: head, contrast properties and rows, the
 * display settings, and the preview styles per page scene.
 */
public class SalaryStandardEntryData {
    /**
     * Null until setStdBaseEntity is called, so readers must check it before use.
     */
    private SalaryStandardBaseEntity stdBaseEntity;
    private List<ContrastPropEntity> contrastPropEntities = new ArrayList<>();
    private List<ContrastRowDataEntity> contrastRowEntities = new ArrayList<>();
    private DisplayParam displayParam = new DisplayParam();
    /**
     * Keyed by scene text. Looking up a scene that is not stored returns null.
     */
    private Map<String, PreviewStyleEntity> previewStyles = new HashMap<>();

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public List<ContrastPropEntity> getContrastPropEntities() {
        return contrastPropEntities;
    }

    /**
     * Stores the passed list itself, so later additions by either holder show up in both.
     */
    public void setContrastPropEntities(List<ContrastPropEntity> contrastPropEntities) {
        this.contrastPropEntities = contrastPropEntities;
    }

    public List<ContrastRowDataEntity> getContrastRowEntities() {
        return contrastRowEntities;
    }

    public void setContrastRowEntities(List<ContrastRowDataEntity> contrastRowEntities) {
        this.contrastRowEntities = contrastRowEntities;
    }

    public DisplayParam getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(DisplayParam displayParam) {
        this.displayParam = displayParam;
    }

    public Map<String, PreviewStyleEntity> getPreviewStyles() {
        return previewStyles;
    }

    public void setPreviewStyles(Map<String, PreviewStyleEntity> previewStyles) {
        this.previewStyles = previewStyles;
    }
}
