package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

/** The bill's own implementation of the extension point: it changes nothing and disables nothing. */
public class DefaultDecAdjApprSupportPlugin implements IDecAdjApprExtPlugin {
}
