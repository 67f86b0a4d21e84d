/*
 * Fills a computed handletime text column for each row of a postponement to-do list page. Row ids
 * are used to fetch the matching regularization apply bills. Each row's time is the span from
 * postponeaskstarttime to postponeaskendtime, or to now while the postponement is still open.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.provider;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.reg.repository.RegApplyRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * @Description 展示转正延期待办需要处理页面的提醒信息
 */
public class ProDelayWaitHandleListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        //查看是否有数据
        if (rows.isEmpty()) {
            // An empty page returns early, which also avoids reading the entity type of
            // rows.get(0).
            return rows;
        }
        //查询相关来源业务单据
        List<Long> ids = rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        Map<Long, DynamicObject> regBillMap = RegApplyRepository.getRepository().queryByIds(new String[]{"postponeaskstarttime", "postponeaskendtime"}, ids);
        //初始化临时列字段
        IDataEntityType dataEntityType = rows.get(0).getDataEntityType();
        TextProp handleTimeProp = new TextProp();
        handleTimeProp.setName("handletime");
        // The property is added to the row entity type at runtime so that row.set("handletime",
        // ...) has a field to write to.
        dataEntityType.getProperties().add(handleTimeProp);

        for (DynamicObject row : rows) {
            DynamicObject regBill = regBillMap.get(row.getLong("id"));
            if (HRObjectUtils.isEmpty(regBill)) {
                continue;
            }
            // Rows with no bill or no start time keep an empty handletime.
            java.util.Date startTime = regBill.getDate("postponeaskstarttime");
            if (startTime == null) {
                continue;
            }
            java.util.Date endTime = regBill.getDate("postponeaskendtime");
            //计算耗时
            String handleTime = RegCommonUtil.getHandleTime(startTime, endTime != null ? endTime : new Date());
            row.set("handletime", handleTime);
        }
        return rows;
    }
}
