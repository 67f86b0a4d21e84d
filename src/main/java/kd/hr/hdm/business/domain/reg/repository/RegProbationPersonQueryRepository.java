package kd.hr.hdm.business.domain.reg.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 试用期人员查询（hdm_probationquery：试用期信息关联试用期过程）
 */
public class RegProbationPersonQueryRepository {

    private static final RegProbationPersonQueryRepository INSTANCE = new RegProbationPersonQueryRepository();

    public static RegProbationPersonQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 试用期人员列表的基础过滤：当前的试用期信息
     */
    public List<QFilter> getBaseListFilters() {
        List<QFilter> filters = new ArrayList<>(1);
        filters.add(new QFilter("iscurrentdata", "=", Boolean.TRUE));
        return filters;
    }
}
