package kd.swc.hcdm.business.salaryadjfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Helpers of the salary archive (hcdm_adjfileinfo) pages. */
public final class AdjFileFormHelper {
    private AdjFileFormHelper() {
    }

    /** The caption of an archive's page, "person name (archive number)", or null when there is no such archive. */
    public static String getAdjFileCaption(long adjFileId) {
        DynamicObject adjFile = new SWCDataServiceHelper("hcdm_adjfileinfo").queryOne("number,person.name", adjFileId);
        return adjFile == null ? null : adjFile.getString("person.name") + "(" + adjFile.getString("number") + ")";
    }
}
