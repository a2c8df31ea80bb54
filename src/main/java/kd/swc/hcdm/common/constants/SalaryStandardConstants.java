package kd.swc.hcdm.common.constants;

import kd.bos.dataentity.resource.ResManager;

/** Constants of the salary standard pages. */
public class SalaryStandardConstants {
    /** Label of the checkbox that shows salary counts only. */
    public static final MultiLangText ONLY_DISPLAY_SALARYCOUNT =
        new MultiLangText("只显示薪酬数量", "SalaryStandardConstants_0", "swc-hcdm-common");

    /** A text with its resource key, loaded in the user's language when asked for. */
    public static class MultiLangText {
        private final String text;
        private final String resourceId;
        private final String project;

        public MultiLangText(String text, String resourceId, String project) {
            this.text = text;
            this.resourceId = resourceId;
            this.project = project;
        }

        public String loadKDString() {
            return ResManager.loadKDString(text, resourceId, project);
        }
    }
}
