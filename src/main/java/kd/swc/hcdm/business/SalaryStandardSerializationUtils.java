package kd.swc.hcdm.business;

import com.alibaba.fastjson.JSON;

/** JSON form of the salary standard objects passed between pages. */
public class SalaryStandardSerializationUtils {
    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
