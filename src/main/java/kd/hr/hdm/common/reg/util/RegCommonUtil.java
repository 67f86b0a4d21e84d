/*
 * Helpers for regularization pages: registering extra text columns on a list's dynamic object
 * type, today's date at midnight, and a localized elapsed-time string in days and hours, hours
 * alone, or minutes.
 */
package kd.hr.hdm.common.reg.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.TextProp;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 转正的通用工具
 */
public class RegCommonUtil {

    private RegCommonUtil() {
    }

    /**
     * 给列表的一页数据注册计算的文本列（已有的不重复注册）
     */
    public static void registerCommonProp(DynamicObjectCollection rows, String[] names) {
        DynamicObjectType type = rows.getDynamicObjectType();
        for (String name : names) {
            if (type.getProperty(name) == null) {
                TextProp prop = new TextProp();
                prop.setName(name);
                type.registerSimpleProperty(prop);
            }
        }
    }

    /**
     * 给列表数据加上临时的文本列
     */
    public static void addTextProps(DynamicObjectCollection rows, String[] names) {
        registerCommonProp(rows, names);
    }

    /**
     * 今天（零点）
     */
    public static Date getNowDate() {
        return HRDateTimeUtils.truncateDate(new Date());
    }

    /**
     * 处理耗时：X天X小时，不足一天为X小时，不足一小时为X分钟
     */
    public static String getHandleTime(Date startTime, Date endTime) {
        // An end before the start is clamped to zero, and leftover seconds are truncated; a null
        // date throws.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(Math.max(0L, endTime.getTime() - startTime.getTime()));
        long days = minutes / (24 * 60);
        // Worked example: 1565 minutes gives 1565/1440 = 1 day and (1565 % 1440)/60 = 125/60 = 2
        // hours, shown as 1天2小时; the remaining 5 minutes are dropped.
        long hours = minutes % (24 * 60) / 60;
        if (days > 0) {
            return ResManager.loadKDString("%1$s天%2$s小时", "RegCommonUtil_0", "hr-hdm-common", days, hours);
        }
        if (hours > 0) {
            return ResManager.loadKDString("%s小时", "RegCommonUtil_1", "hr-hdm-common", hours);
        }
        // Reached only when the span is under one hour, so minutes is between 0 and 59 here.
        return ResManager.loadKDString("%s分钟", "RegCommonUtil_2", "hr-hdm-common", minutes);
    }
}
