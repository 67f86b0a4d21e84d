/*
 * List plugin that narrows the inherited filter by the bill's trial start date, then shows or
 * hides the toolbar and card panel based on the isvisible and regstatus custom parameters.
 */
package kd.hr.hdm.formplugin.reg.web.person;

import java.util.EventObject;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.reg.service.helper.RegDetailInfoHelper;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;
import kd.hr.hdm.formplugin.reg.common.RegKeyEventBaseList;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * @description 单据关联转正提醒
 */
public final class RegKeyEventList extends RegKeyEventBaseList {
	private static final Log LOG = LogFactory.getLog(RegKeyEventList.class);
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// 按单据中试用期开始日期过滤
		RegDetailInfoHelper.processTrialStartDate(e, getView());
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 是否显示按钮
		Integer isVisible = (Integer) getView().getFormShowParameter().getCustomParam("isvisible");
		// 是否已经转正
		String regStatus = (String) getView().getFormShowParameter().getCustomParam("regstatus");
		
		// The toolbar and panel show only when isvisible equals VISIBLE and regstatus is not the
		// already-regularized code. A missing isvisible fails the equals check, so they are
		// hidden.
		if (ProbationKeyEventConstants.VISIBLE.equals(isVisible)){
			if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)){
				// 如果是已经转正则不显示标签页
				getView().setVisible(Boolean.FALSE, new String[]{"toolbarap", "cardflexpanelap1"});
			}else {
				getView().setVisible(Boolean.TRUE, new String[]{"toolbarap", "cardflexpanelap1"});
			}
		}else {
			getView().setVisible(Boolean.FALSE, new String[]{"toolbarap", "cardflexpanelap1"});
		}
		// String.valueOf makes a missing isvisible log as "null" instead of failing.
		LOG.info("RegKeyEventList#afterBindData###isVisible:{},regStatus:{}", String.valueOf(isVisible), regStatus);
	}
	
}
