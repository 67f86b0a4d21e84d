/*
 * Adds per-row transfer statistics to a paged list of batch transfers. getData takes the page the
 * base provider returns and, when it is not empty, extends the row type with three computed
 * columns. It then loads every batch on the page with its entry rows in one query and fills the
 * columns of each row from transferStatistics. The counts come from each batch's entry rows, not
 * from the list query itself.
 */
package kd.hr.hdm.formplugin.transfer.web.batch.provider;

import java.util.ArrayList;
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
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;

/**
 * @Description: 查询关联调动的汇总统计
 **/
public class BatchTransferListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page returns unchanged, so no columns are added and no query runs with an empty
        // id list.
        if (rows.isEmpty()) {
            return rows;
        }
        this.addAndSetTransferStatisticsProperty(rows);
        return rows;
    }


    private void addAndSetTransferStatisticsProperty(DynamicObjectCollection rows) {
        DynamicSimpleProperty transferNumber = new DynamicSimpleProperty("transfernumber", Integer.class, 0);
        DynamicSimpleProperty transferedNumber = new DynamicSimpleProperty("transferednumber", Integer.class, 0);
        DynamicSimpleProperty transferperson = new DynamicSimpleProperty("transferperson", String.class, "");
        // The properties go on the type shared by all rows, with defaults 0, 0 and an empty
        // string, before the loop below sets them on each row.
        rows.getDynamicObjectType().addProperty(transferNumber);
        rows.getDynamicObjectType().addProperty(transferedNumber);
        rows.getDynamicObjectType().addProperty(transferperson);

        // 查询批量调动，并且把调动人数等属性赋值
        List<Long> ids = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        QFilter idsFilter = new QFilter("id", "in", ids);
        DynamicObject[] batchTransferList = ITransferBatchService.getInstance().query("id,entryentity.id,entryentity.transferstatus,entryentity.bb_em_tid", idsFilter.toArray());
        // Maps batch id to its entry rows. A row whose batch the query did not return gets null
        // here, and so gets zero counts and an empty name list.
        Map<Long, DynamicObjectCollection> entryDyCollectionMap = new HashMap<>(rows.size());
        for (DynamicObject item : batchTransferList) {
            entryDyCollectionMap.put(item.getLong("id"), item.getDynamicObjectCollection("entryentity"));
        }

        for (DynamicObject row : rows) {
            DynamicObjectCollection entryDyCollection = entryDyCollectionMap.get(row.getLong("id"));
            Map<String, Object> statisticsMap = this.transferStatistics(entryDyCollection);
            row.set("transfernumber", statisticsMap.get("transfernumber"));
            row.set("transferednumber", statisticsMap.get("transferednumber"));
            row.set("transferperson", statisticsMap.get("transferperson"));
        }
    }

    /**
     * Counts every entry as one transfer and those whose transferstatus is "2" as transferred, and
     * joins the entry persons' names with commas in entry order. For example, entries with
     * statuses "2", "1", "2" and persons x, y, z give 3, 2 and "x,y,z". A null collection gives 0,
     * 0 and an empty string.
     */
    private Map<String, Object> transferStatistics(DynamicObjectCollection entryDyCollection) {
        Map<String, Object> statisticsMap = new HashMap<>(2);
        int transferNumber = 0;
        int transferedNumber = 0;
        List<String> personNames = new ArrayList<>();
        if (Objects.nonNull(entryDyCollection)) {
            for (DynamicObject item : entryDyCollection) {
                String transferStatus = item.getString("transferstatus");
                if ("2".equals(transferStatus)) {
                    transferedNumber++;
                }
                transferNumber++;
                personNames.add(item.getString("bb_em_tid.name"));
            }
        }
        statisticsMap.put("transfernumber", transferNumber);
        statisticsMap.put("transferednumber", transferedNumber);
        statisticsMap.put("transferperson", String.join(",", personNames));
        return statisticsMap;
    }

}
