/*
 * Adds two computed integer columns to each page of batch part-time list rows. It reloads the
 * page's bills with their entry rows and counts the entries. One count is all entries, and the
 * other is only those whose "parttimestatus" equals "1". Each page costs one batch query, and the
 * results are matched back to rows by id.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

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
import kd.hr.hdm.business.application.parttime.service.IParttimeBatchService;
import kd.hr.hdm.common.parttime.util.ParttimePageHelperUtil;

/**
 * 获取列表数据时添加兼职人数统计列
 */
public class BatchParttimeListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page returns unchanged, so no properties are added and no query is made.
        if (rows.isEmpty()){
            return rows;
        }
        addAndSetParttimeStatisticsProperty(rows);
        return rows;
    }

    /**
     * @param rows 列表原始查询列
     */
    private void addAndSetParttimeStatisticsProperty(DynamicObjectCollection rows) {
        // 兼职人数
        DynamicSimpleProperty parttimeNumber = new DynamicSimpleProperty("parttimenumber", Integer.class, 0);
        // 已兼任人数
        DynamicSimpleProperty parttimedNumber = new DynamicSimpleProperty("parttimednumber", Integer.class, 0);
        // Both properties default to 0 and are added to the collection's shared row type, so every
        // row on the page gains the two fields before values are set.
        rows.getDynamicObjectType().addProperty(parttimeNumber);
        rows.getDynamicObjectType().addProperty(parttimedNumber);
        // Collects the ids of all rows on the page so that one "in" query fetches every bill
        // instead of one query per row.
        List<Long> ids = rows.stream().map(rowItem -> rowItem.getLong("id")).collect(Collectors.toList());
        QFilter idsFilter = new QFilter("id", "in", ids);
        DynamicObject[] batchParttimeList = IParttimeBatchService.getInstance().query(ParttimePageHelperUtil.BATCHQUERYFIELD, idsFilter.toArray());
        Map<Long, DynamicObjectCollection> entryDyCollectionMap = new HashMap<>(rows.size());
        for (DynamicObject item : batchParttimeList) {
            entryDyCollectionMap.put(item.getLong("id"), item.getDynamicObjectCollection("entryentity"));
        }
        for (DynamicObject row : rows) {
            // A row whose bill is not returned by the query gets a null collection here, and both
            // counts stay 0.
            DynamicObjectCollection entryDyCollection = entryDyCollectionMap.get(row.getLong("id"));
            Map<String, Object> statisticsMap = this.parttimeStatistics(entryDyCollection);
            row.set("parttimenumber", statisticsMap.get("parttimenumber"));
            row.set("parttimednumber", statisticsMap.get("parttimednumber"));
        }
    }

    /**
     * @param entryDyCollection 分录数据
     * @return 统计数据集合
     */
    private Map<String, Object> parttimeStatistics(DynamicObjectCollection entryDyCollection) {
        HashMap<String, Object> statisticsMap = new HashMap<>(2);
        int parttimeNumber = 0;
        int parttimeedNumber = 0;
        if (Objects.nonNull(entryDyCollection)){
            for (final DynamicObject item : entryDyCollection) {
                String parttimeStatus = item.getString("parttimestatus");
                // Only status "1" adds to the already-part-time count, while every entry adds to
                // the total. For entry statuses "1", "0", "1", the totals are parttimenumber 3 and
                // parttimednumber 2.
                if ("1".equals(parttimeStatus)){
                    // 已兼任人数
                    parttimeedNumber++;
                }
                // 兼职人数
                parttimeNumber++;
            }
        }
        statisticsMap.put("parttimenumber", parttimeNumber);
        statisticsMap.put("parttimednumber", parttimeedNumber);
        return statisticsMap;
    }

}
