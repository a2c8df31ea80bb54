package kd.swc.hcdm.business.adjapplication.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Application service of the adjustment approval bill. */
public class AdjApprovalApplicationService {
    /**
     * The detail field configuration (hcdm_adjfieldcfg) with its entryentity rows, each naming a
     * detail field (adjdetailfield: fieldnumber, defhidden, deffrozen).
     */
    public DynamicObject getAdjFieldCfgById(Long adjFieldCfgId) {
        return new SWCDataServiceHelper("hcdm_adjfieldcfg").queryOne("id,entryentity.adjdetailfield", adjFieldCfgId);
    }
}
