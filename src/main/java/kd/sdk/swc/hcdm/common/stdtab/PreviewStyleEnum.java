package kd.sdk.swc.hcdm.common.stdtab;

/**
 * The ways a salary standard is previewed: the value is what a page caches as its current style,
 * the click key is the switch that selects the style and the target is the container it opens in.
 */
public enum PreviewStyleEnum {
    LIST("list", "vectorapclick", "contrastgridflex"),
    PREVIEW("preview", "previewapclick", "previewchartflex"),
    LISTSECOND("listsecond", "vectorapclick2", "contrastgridflex");

    private final String value;
    private final String clickKey;
    private final String targetKey;

    PreviewStyleEnum(String value, String clickKey, String targetKey) {
        this.value = value;
        this.clickKey = clickKey;
        this.targetKey = targetKey;
    }

    public String getValue() {
        return value;
    }

    public String getClickKey() {
        return clickKey;
    }

    public String getTargetKey() {
        return targetKey;
    }
}
