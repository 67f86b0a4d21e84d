/*
 * Extends the standard list query by adding two computed integer columns to each page: regnumber,
 * the number of entries in the bill, and regednumber, the number of entries whose regstatus equals
 * the ALREADY_REGED code. The page comes from the superclass first, then one bulk query by id
 * fetches every bill's entries, and the counts are set row by row.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.reg.service.bill.IBatchRegBillService;
import kd.hr.hdm.common.reg.util.RegPageHelperUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * @description 查询列表数据时追加转正人数、已转正人数统计字段到结果集中
 */
@SuppressWarnings("rawtypes")
public class BatchRegListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // start and limit are passed through unchanged, so the counts cover only the rows of this
        // page.
        DynamicObjectCollection rows = super.getData(start, limit);
        //排查是否无数据
        if (rows.isEmpty()) {
            // An empty page returns early, which skips adding properties and issuing a query with
            // an empty id list.
            return rows;
        }
        //对父类获取的DynamicObjectCollection 进行遍历统计 并set入结果集
        addAndSetRegStatisticsProperty(rows);
        return rows;
    }

    /**
     * DynamicObjectCollection结果动态字段添加和set数据
     */
    private void addAndSetRegStatisticsProperty(DynamicObjectCollection rows) {
        // Both fields are Integer and default to 0.
        DynamicSimpleProperty regNumber = new DynamicSimpleProperty("regnumber", Integer.class, 0);
        DynamicSimpleProperty regedNumber = new DynamicSimpleProperty("regednumber", Integer.class, 0);
        // The properties are added to the collection's shared type, so every row on this page
        // gains both fields before they are set.
        rows.getDynamicObjectType().addProperty(regNumber);
        rows.getDynamicObjectType().addProperty(regedNumber);
        List<Long> ids = rows.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
        // A single in-filter over all ids on the page avoids one query per row.
        QFilter idsFilter = new QFilter("id", "in", ids);
        DynamicObject[] batchRegBills = IBatchRegBillService.getInstance().query(
            RegPageHelperUtil.BATCHQUERYFIELD, idsFilter.toArray());
        Map<Long, DynamicObjectCollection> entryDyCollectionMap = new HashMap<>(rows.size());
        for (DynamicObject item : batchRegBills) {
            entryDyCollectionMap.put(item.getLong("id"), item.getDynamicObjectCollection("entryentity"));
        }

        for (DynamicObject row : rows) {
            // A row whose bill is missing from the query gets null here and is counted 0 and 0.
            DynamicObjectCollection entryDyCollection = entryDyCollectionMap.get(row.getLong("id"));
            Map<String, Object> statisticsMap = regStatistics(entryDyCollection);
            row.set("regnumber", statisticsMap.get("regnumber"));
            row.set("regednumber", statisticsMap.get("regednumber"));
        }
    }

    /**
     * 从结果集中获取statisticsMap统计属性
     */
    private Map<String, Object> regStatistics(DynamicObjectCollection entryDyCollection) {
        // 搞一个map进行存储 然后返回set在rows中
        HashMap<String, Object> statisticsMap = new HashMap<>(2);
        // Example: entries with statuses ALREADY_REGED, another code and ALREADY_REGED give
        // regnumber 3 and regednumber 2.
        int regNumber = 0;
        int regedNumber = 0;
        // 排查entryDyCollection
        if (Objects.nonNull(entryDyCollection)) {
            for (DynamicObject item : entryDyCollection) {
                String regStatus = item.getString("regstatus");
                // 判断是否已转正
                if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
                    regedNumber++;
                }
                regNumber++;
            }
        }
        // 加入map
        statisticsMap.put("regnumber", regNumber);
        statisticsMap.put("regednumber", regedNumber);
        return statisticsMap;
    }
}
