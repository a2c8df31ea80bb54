package kd.swc.hcdm.business.country;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * Country rules of base data lists: a list opened from a bill shows only rows of the country of
 * the bill's organisation (org.country).
 */
public final class CountryHelper {
    private CountryHelper() {
    }

    /**
     * Adds the country filter to the filters of a list of the property's base entity (or of
     * entityId when no property is given). Returns true, after a tip when showTip is set, when the
     * bill's organisation has no country or the country is disabled; no filter is added then.
     */
    public static boolean checkInvalidAndSetFilter(AbstractFormPlugin plugin, IDataEntityProperty property,
        String entityId, List<QFilter> filters, boolean showTip) {
        DynamicObject country = plugin.getModel().getDataEntity().getDynamicObject("org.country");
        if (country == null || "0".equals(country.getString("enable"))) {
            if (showTip) {
                plugin.getView().showTipNotification(ResManager.loadKDString("组织未设置可用的国家地区，无法选择。",
                    "CountryHelper_0", "swc-hcdm-business"));
            }
            return true;
        }
        filters.add(new QFilter("country", "=", country.getPkValue()));
        return false;
    }
}
