/*
 * Holds a scene's preview settings: the style it opens with, which defaults to the list style, and
 * the styles it hides, which start empty.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.PreviewStyleEnum;

/** Which preview style a scene opens with and which styles it hides. */
public class PreviewStyleEntity {
    private PreviewStyleEnum defaultPrivewStyle = PreviewStyleEnum.LIST;
    private List<PreviewStyleEnum> hiddenStyles = new ArrayList<>();

    public PreviewStyleEnum getDefaultPrivewStyle() {
        return defaultPrivewStyle;
    }

    public void setDefaultPrivewStyle(PreviewStyleEnum defaultPrivewStyle) {
        this.defaultPrivewStyle = defaultPrivewStyle;
    }

    /**
     * The live list is returned, so callers' changes alter this entity.
     */
    public List<PreviewStyleEnum> getHiddenStyles() {
        return hiddenStyles;
    }

    /**
     * The list is stored as given, so a null replaces the empty default.
     */
    public void setHiddenStyles(List<PreviewStyleEnum> hiddenStyles) {
        this.hiddenStyles = hiddenStyles;
    }
}
