package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AfterF7PersonSelectEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.DecAdjPropertyChangeEvent;

/**
 * Extension point of the salary adjustment approval bill. An extension may change the person
 * objects built for the archives picked in the add-person list before they are saved, and may
 * name detail columns whose change must not run the bill's own recalculation.
 */
public interface IDecAdjApprExtPlugin {
    /** Called with the new person objects of one batch, before they are saved. */
    default void onAfterF7PersonSelect(AfterF7PersonSelectEvent event) {
    }

    /** Adds to event.getDisableColumns() the dynamic columns whose change the extension takes over. */
    default void disablePropertyChange(DecAdjPropertyChangeEvent event) {
    }
}
