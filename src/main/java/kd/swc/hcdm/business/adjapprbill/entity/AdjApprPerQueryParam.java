package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.List;
import java.util.Set;

/** Which stored persons (hcdm_adjapprperson) to read: those of these bills and, when set, these archives. */
public class AdjApprPerQueryParam {
    private List<Long> adjApprBillIds;
    private Set<Long> adjFileIds;

    public List<Long> getAdjApprBillIds() {
        return adjApprBillIds;
    }

    public void setAdjApprBillIds(List<Long> adjApprBillIds) {
        this.adjApprBillIds = adjApprBillIds;
    }

    public Set<Long> getAdjFileIds() {
        return adjFileIds;
    }

    public void setAdjFileIds(Set<Long> adjFileIds) {
        this.adjFileIds = adjFileIds;
    }
}
