/*
 * Sets the value of the list column keyed "isvisible" from custom parameters passed to the list
 * page, and builds an employee filter after each operation. For that column the cell gets VISIBLE
 * only when the page was opened with isvisible equal to VISIBLE and a registration status other
 * than already registered. Every other combination gets INVISIBLE.
 */
package kd.hr.hdm.formplugin.reg.common;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 单据列表
 */
public class RegKeyEventBaseList extends HRDataBaseList {

    private final static Log LOG = LogFactory.getLog(RegKeyEventBaseList.class);

    @Override
    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        // packageData is called for each column, and only the isvisible column is changed here.
        // Other columns keep their default formatting.
        if (StringUtils.equals(columnDesc.getKey(),"isvisible")) {
            Integer isVisible = (Integer) this.getView().getFormShowParameter().getCustomParam("isvisible");
            String regStatus = (String) this.getView().getFormShowParameter().getCustomParam("regstatus");
            // VISIBLE.equals(isVisible) is false for a missing (null) parameter, so a page opened
            // without isvisible falls through to INVISIBLE.
            if(ProbationKeyEventConstants.VISIBLE.equals(isVisible)){
                //如果 登记状态 是已登记 不允许发起新的登记单据
                if(RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)){
                    evt.setFormatValue(ProbationKeyEventConstants.INVISIBLE);
                }else {
                    evt.setFormatValue(ProbationKeyEventConstants.VISIBLE);
                }
            }else {
                evt.setFormatValue(ProbationKeyEventConstants.INVISIBLE);
            }
            // String.valueOf writes a missing isVisible as "null" in the log instead of failing.
            LOG.info("RegKeyEventBaseList#afterBindData###isVisible:{},regStatus:{}",String.valueOf(isVisible), regStatus);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
        String importSource = (String) this.getView().getFormShowParameter().getCustomParam("importsource");
        // The filter always matches the employee from the show parameters.
        QFilter qFilter = new QFilter("employee", "=", employeeId);
        // Only an import source of exactly "2" adds the second condition. Any other value,
        // including null, leaves the employee condition alone.
        if("2".equals(importSource)){
            qFilter.and(new QFilter("importsource","=",importSource));
        }
    }

}
