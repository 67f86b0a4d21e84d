package kd.hr.hdm.business.application.reg.service.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 转正单上的个人信息
 */
public class RegPeronalBillHelper {

    private static final RegPeronalBillHelper INSTANCE = new RegPeronalBillHelper();

    /**
     * 直接上级、负责人头像悬停时的名片
     */
    private static final String BUSINESS_CARD_FORM = "hdm_regbusinesscard";

    public static RegPeronalBillHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 直接上级（superiorimage*）或负责人（chargeimage*）头像的名片：取页面缓存 superior 或 charge 中的第一人；缓存为空时不显示名片
     */
    public void beforeShowTips(BeforeShowTipsEvent evt, IFormView view) {
        String key = ((Control) evt.getSource()).getKey();
        String cached = view.getPageCache().get(key.startsWith("superior") ? "superior" : "charge");
        List<Map<String, Object>> people = HRStringUtils.isEmpty(cached) ? null
            : JSON.parseObject(cached, new TypeReference<List<Map<String, Object>>>() {});
        if (people == null || people.isEmpty()) {
            evt.setFormshowParameter(null);
            return;
        }
        FormShowParameter parameter = evt.getFormshowParameter() == null ? new FormShowParameter() : evt.getFormshowParameter();
        parameter.setFormId(BUSINESS_CARD_FORM);
        Map<String, Object> person = people.get(0);
        parameter.setCustomParam("empposrel", String.valueOf(person.get("empposrel")));
        parameter.setCustomParam("name", person.get("name"));
        parameter.setCustomParam("number", person.get("number"));
        evt.setFormshowParameter(parameter);
    }

    /**
     * 人员id对应的系统用户id；没有关联用户的人员不在其中
     */
    public Map<Long, Long> queryUserIdMap(List<Long> employeeIds) {
        Map<Long, Long> userIds = new HashMap<>();
        for (DynamicObject employee : new HRBaseServiceHelper("hrpi_employee").query("id,user",
            new QFilter[] {new QFilter("id", "in", employeeIds)})) {
            if (employee.getLong("user.id") != 0L) {
                userIds.put(employee.getLong("id"), employee.getLong("user.id"));
            }
        }
        return userIds;
    }

    /**
     * 当前用户对应的人员id，没有时为空
     */
    public Long queryEmployeeByCurrentUser() {
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne("id",
            new QFilter[] {new QFilter("user", "=", RequestContext.get().getCurrUserId())}, null);
        return employee == null ? null : employee.getLong("id");
    }
}
