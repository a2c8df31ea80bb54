package kd.sdk.swc.hcdm.common.stdtab;

/** A display-mode checkbox: its type ("rank", "item" or another), id and caption. */
public class DisplayModeCheckBoxEntity {
    private final String type;
    private final String id;
    private final String name;

    public DisplayModeCheckBoxEntity(String type, String id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
