/*
 * Counts current trial-period records whose expected end date falls within the next 30 days,
 * starting from the base filters of the probation query repository.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * 转正临近：预计转正日期在今后30天内的试用期人员
 */
public class RegNearPreDateRepository {

    private static final RegNearPreDateRepository REPOSITORY = new RegNearPreDateRepository();

    /**
     * 临近的天数
     */
    private static final int NEAR_DAYS = 30;

    public static RegNearPreDateRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 转正临近人数：当前试用期中预计转正日期晚于今天、不晚于30天后的人数
     */
    public int nearPreRgeCount(QFilter filter) {
        Calendar near = Calendar.getInstance();
        near.setTime(RegCommonUtil.getNowDate());
        // The window ends today plus 30 days; e.g. from the 10th of a 31-day month it lands on the
        // 9th of the next month.
        near.add(Calendar.DAY_OF_MONTH, NEAR_DAYS);
        List<QFilter> filters = new ArrayList<>(RegProbationPersonQueryRepository.getInstance().getBaseListFilters());
        // The lower bound is strict, so a record ending today is counted as due, not near; the
        // upper bound includes the window end.
        filters.add(new QFilter("preenddate", ">", RegCommonUtil.getNowDate()));
        filters.add(new QFilter("preenddate", "<=", near.getTime()));
        if (filter != null) {
            filters.add(filter);
        }
        // The count is the length of an id query, so every matching row is fetched before
        // counting.
        return new HRBaseServiceHelper("hrpi_trialperiod").query("id", filters.toArray(new QFilter[0])).length;
    }
}
