/*
 * Adds the asking person's admin org, position, job and an elapsed handling time to each row of an
 * inquiry list page. Row ids load the ask details, and the askperson user ids from those details
 * are turned into employee ids through the employee service. The employee ids are then turned into
 * card fields through the person service. Each lookup stage that comes back empty returns the rows
 * unchanged, so the extra columns appear only when every stage finds data.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.provider;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.domain.reg.repository.RegAskDetailsRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.util.RegCommonUtil;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;

public class RegAskItemsListDataProvider extends ListDataProvider {
    private static final Log LOGGER = LogFactory.getLog(RegAskItemsListDataProvider.class);
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        if (rows.isEmpty()) {
            return rows;
        }
        List<Long> ids = rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // 查询regDetails  询问人相关信息需要使用
        String[] regAskDetailFields = new String[] { "askperson.id", "initiatetime", "finshtime"};
        Map<Long, DynamicObject> regAskDetailMap = RegAskDetailsRepository.getRepository().queryByIds(ids, regAskDetailFields);
        if (regAskDetailMap.isEmpty()) {
            LOGGER.warn("regAskDetailMap is empty");
            return rows;
        }
        // 从regDetails 获取询问人id
        List<Long> userIds = regAskDetailMap.values()
            .stream()
            .filter(dy -> dy.getLong("askperson.id") != 0)
            .map(dy -> dy.getLong("askperson.id"))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(userIds)) {
            LOGGER.warn("userIds is empty");
            return rows;
        }
        // 根据询问人id 查询 人员id
        HrApiResponse response = IEmployeeApplicationService.getInstance()
            .queryEmployeeByUserIds(userIds, "", "0");
        // The response data is read as a map from user id to a map holding the "employee" id.
        Map<Long, Map<String, Object>> retMap = (Map<Long, Map<String, Object>>) response.getData();
        // 从rets 获取 人员id集合
        List<Long> empIds = retMap.values().stream()
            .map(map -> map != null ? (Long) map.get("employee") : 0L)
            .collect(Collectors.toList());
        // 查询人员id的基本信息
        Map<Long, Map<String, Object>> cardFieldsMap = (Map) IPersonAboutService.getInstance().getCardFields(empIds).stream()
            .collect(Collectors.toMap(item -> item.get("employee_id"), item -> item, (k1, k2) -> k1));
        if (cardFieldsMap.isEmpty()) {
            LOGGER.warn("cardFieldsMap is empty");
            // Returning here also skips handletime, so no row gets a time when no card fields were
            // found.
            return rows;
        }
        // 初始化临时列字段
        RegCommonUtil.addTextProps(rows, new String[]{"askpersonadminorg", "askpersonposition", "askpersonjob", "handletime"});
        // 设置临时列字段
        rows.forEach(row -> {
            DynamicObject regAskDetail = regAskDetailMap.get(row.getLong("id"));
            Long askPerson = regAskDetail.getLong("askperson.id");
            Map<String, Object> employeeInfo = retMap.get(askPerson);
            // An asker without employee data maps to 0L, which finds no card fields, so only the
            // organization columns stay empty for that row while handletime is still set.
            Long employee = employeeInfo != null ? (Long) employeeInfo.get("employee") : 0L;
            Map<String, Object> cardFields = cardFieldsMap.get(employee);
            if (cardFields != null) {
                row.set("askpersonadminorg", cardFields.get("adminorg"));
                row.set("askpersonposition", cardFields.get("position"));
                row.set("askpersonjob", cardFields.get("job"));
            }
            //计算耗时
            java.util.Date initiateTime = regAskDetail.getDate("initiatetime");
            java.util.Date finishTime = regAskDetail.getDate("finshtime");
            // While finshtime is unset the time runs to now, so an open inquiry shows how long it
            // has been waiting.
            String handleTime = RegCommonUtil.getHandleTime(initiateTime, finishTime != null ? finishTime : new Date());
            row.set("handletime", handleTime);
        });
        return rows;
    }
}
