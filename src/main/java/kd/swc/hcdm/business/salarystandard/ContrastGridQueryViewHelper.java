package kd.swc.hcdm.business.salarystandard;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.sdk.swc.hcdm.common.stdtab.PreviewStyleEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.common.entity.salarystandard.PreviewStyleEntity;

/** The preview styles of a contrast page: which one opens first and which switches are hidden. */
public class ContrastGridQueryViewHelper {
    /**
     * The preview style set for the scene in the entry data cached under the page's parent, or the
     * default (LIST first, nothing hidden) when none is set.
     */
    public static PreviewStyleEntity getPreviewStyleWithExt(IFormView view, String scene) {
        SalaryStandardEntryData entryData =
            SalaryStandardCacheHelper.getEntryData(view.getFormShowParameter().getParentPageId());
        PreviewStyleEntity style = entryData == null ? null : entryData.getPreviewStyles().get(scene);
        return style == null ? new PreviewStyleEntity() : style;
    }

    /** The keys of the switches of the hidden styles. */
    public static Set<String> getHiddenFlexs(PreviewStyleEntity style) {
        return style.getHiddenStyles().stream().map(PreviewStyleEnum::getClickKey).collect(Collectors.toSet());
    }

    /** Hides the hidden switches, shows the container of the style and hides the other one. */
    public static void setVisibleByHiddenExt(IFormView view, Set<String> hiddenFlexs, PreviewStyleEnum style) {
        if (!hiddenFlexs.isEmpty()) {
            view.setVisible(false, hiddenFlexs.toArray(new String[0]));
        }
        Arrays.stream(PreviewStyleEnum.values()).map(PreviewStyleEnum::getTargetKey).distinct()
            .filter(target -> !target.equals(style.getTargetKey())).forEach(target -> view.setVisible(false, target));
        view.setVisible(true, style.getTargetKey());
    }

    /** Sets the page up for the scene's first style and returns the scene's styles. */
    public static PreviewStyleEntity initPrivewPage(IFormView view, String scene) {
        PreviewStyleEntity style = getPreviewStyleWithExt(view, scene);
        setVisibleByHiddenExt(view, getHiddenFlexs(style), style.getDefaultPrivewStyle());
        return style;
    }
}
