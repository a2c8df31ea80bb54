package kd.swc.hcdm.business.salarystandard;

import com.alibaba.fastjson.JSON;

import kd.bos.form.PageCache;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;

/** Keeps a salary standard's entry data in the page cache of the standard's page. */
public class SalaryStandardCacheHelper {
    public static final String KEY_ENTRY_DATA = "salarystandard_entrydata";

    /** The entry data cached under the page id, or null when none is. */
    public static SalaryStandardEntryData getEntryData(String pageId) {
        String json = new PageCache(pageId).get(KEY_ENTRY_DATA);
        return json == null ? null : JSON.parseObject(json, SalaryStandardEntryData.class);
    }

    public static void putEntryData(String pageId, SalaryStandardEntryData entryData) {
        new PageCache(pageId).put(KEY_ENTRY_DATA, SalaryStandardSerializationUtils.toJsonString(entryData));
    }
}
