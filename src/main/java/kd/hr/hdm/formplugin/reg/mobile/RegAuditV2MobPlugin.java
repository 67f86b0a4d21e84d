/*
 * Builds the mobile approval view of a regularization bill for the employee in bb_em_tid. Before
 * binding, it fetches that employee's key events through the employee's assignment id and fills a
 * timeline, or shows a placeholder when there are none. It then shows or hides the tutor panel.
 * After binding, it composes the probation text and, for the postpone category only, fills the two
 * postpone view fields. Last, it embeds a detail page into the panelask panel. No state is shared
 * between the helpers; each reads the model on its own.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Timeline;
import kd.bos.form.control.TimelineContentOption;
import kd.bos.form.control.TimelineLabelOption;
import kd.bos.form.control.TimelineOption;
import kd.bos.form.control.TimelineText;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.reg.repository.RegKeyEventRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;

/**
 * hr转正申请审核单
 *
 */
public class RegAuditV2MobPlugin extends AbstractMobBillPlugIn {


	/**
	 * Form key of the mobile layout that showAskPage embeds into the panelask panel.
	 */
	public static final String HDM_ASKDETAILS_LAYOUT_M = "hdm_askdetails_layout_m";//面谈详情结构

	/**
	 * Key events and tutor are set up before binding. Both helpers only read bb_em_tid.id from the
	 * loaded data entity and toggle panels or push control data, so they do not need bound field
	 * values.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		this.setKeyEvent();//设置重点事件
		this.setTutor();//设置带教老师
	}

	/**
	 * super.afterBindData is not called. The text fields are written first, then the embedded page
	 * is opened.
	 */
	@Override
	public void afterBindData(EventObject e) {
		setProbationExt();
		setPostponeInfo();
		showAskPage();//展示面谈详情界面
	}

	private void showAskPage() {
		DynamicObject employeeOjb = (DynamicObject) this.getView().getModel().getValue("bb_em_tid");
		// An empty employee field yields a null id, which is passed on to showPageNoAuth as is.
		Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");
		//  展示结构  没权限
		IFormView view = RegularBaseUtils.showPageNoAuth(this, "panelask", HDM_ASKDETAILS_LAYOUT_M, employeeId);
		// showPageNoAuth may return no view. Only when one comes back are its actions sent to the
		// client with this view's response.
		if (view != null) {
			this.getView().sendFormAction(view);
		}
	}


	/**
	 * 设置延长试用期信息
	 */
	private void setPostponeInfo() {
		IDataModel model = this.getModel();
		long regcategoryId = model.getDataEntity().getLong("regcategory.id");
		// Only the postpone category fills the two view fields. Bills of other categories keep
		// whatever values the model already holds.
		if (RegCategoryEnum.POSTPHONE.getId().equals(regcategoryId)) {
			// The returned map is keyed by the same field names it fills, so each value is copied
			// straight to the field of that name.
			Map<String, Object> postponeInfoMap = IRegProbationService.getInstance().getPostponeInfoOfView(model.getDataEntity());
			model.setValue("postponeprobationview", postponeInfoMap.get("postponeprobationview"));
			model.setValue("probationexview", postponeInfoMap.get("probationexview"));
		}
	}

	/**
	 * 设置试用期扩展
	 */
	private void setProbationExt() {
		Object probation = this.getModel().getValue("probation");
		String periodUnit = (String) this.getModel().getValue("probationunit");
		// The text is a plain concatenation, e.g. probation 6 followed by the unit name that
		// RegDirectUtil.getProbationUnit returns for the stored unit code.
		String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
		this.getModel().setValue("probationtext", probation + periodUnitName);
	}


	private void setKeyEventDefaultImage() {
		Image image = this.getView().getControl("defaultimage");
		// If the layout has no default image control, the placeholder text is not set either.
		if (image == null) {
			return;
		}
		image.setUrl("/images/mobile/emotion/hr_wsjcard_112_64.png");
		Label defaultData = this.getControl("nodata");
		defaultData.setText(ResManager.loadKDString("\u6682\u65e0\u6570\u636e", "RegAuditMobPlugin_0", "hr-hdm-formplugin"));
	}

	/**
	 * 设置重点人员事件
	 */
	private void setKeyEvent() {
		long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
		// 查询人员信息id
		DynamicObject dy = new HRBaseServiceHelper("hrpi_employee")
				.queryOriginalOne("assignment", new QFilter[]{new QFilter("id", "=", employeeId)});
		// With no employee row, both keyeventline and defaultpanel stay as the layout defines
		// them.
		if (dy == null) {
			return;
		}
		Long assignmentId = (Long) dy.getLong("assignment");
		//查询人员重点事件信息
		QFilter qFilter = new QFilter("assignment", "=", assignmentId);
		// Sorted by occurdate descending, so the first timeline node is the latest event.
		DynamicObject[] keyEventObjects = RegKeyEventRepository.getInstance()
				.query("name,occurdate,details", new QFilter[]{qFilter}, "occurdate desc");

		// No events: the timeline is hidden and the default panel keeps showing, with its image
		// and text filled in.
		if (keyEventObjects == null || keyEventObjects.length < 1) {
			this.getView().setVisible(Boolean.valueOf(false), new String[]{"keyeventline"});
			this.setKeyEventDefaultImage();
			return;
		}
		// At least one event: only the placeholder panel is hidden.
		this.getView().setVisible(Boolean.valueOf(false), new String[]{"defaultpanel"});
		Timeline timeline = this.getView().getControl("keyeventline");
		List<TimelineOption> timelineOptionList = new ArrayList<>(keyEventObjects.length);
		// Each event becomes one node: the label is the occurdate formatted yyyy-MM-dd, the
		// content title is the name, and the single description is the details text.
		for (DynamicObject dynamicObject : keyEventObjects) {
			TimelineOption timelineOption = new TimelineOption();
			TimelineLabelOption label = new TimelineLabelOption();
			label.setTitle(new LocaleString(
					HRDateTimeUtils.format(dynamicObject.getDate("occurdate"), "yyyy-MM-dd")));
			timelineOption.setLabel(label);
			TimelineContentOption content = new TimelineContentOption();
			content.setTitle(new LocaleString(dynamicObject.getString("name")));
			TimelineText timelineText = new TimelineText();
			timelineText.setText(new LocaleString(dynamicObject.getString("details")));
			content.setDescriptions(Collections.singletonList(timelineText));
			timelineOption.setContent(content);
			timelineOptionList.add(timelineOption);
		}
		// The whole list is sent at once and replaces the options on the client.
		timeline.setClientTimelineOptions(timelineOptionList);
	}

	private void setTutor() {
		long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
		DynamicObject[] tutorList = RepositoryUtils.queryDynamicObjects("hrpi_emptutor", null,
				new QFilter[]{new QFilter("employee", "=", employeeId)});
		// Only the first hrpi_emptutor record is checked. The panel is kept only if that record
		// references a tutor object.
		boolean existTutor = tutorList != null && tutorList.length > 0
				&& tutorList[0].getDynamicObject("tutor") != null;
		if (!existTutor) {
			this.getView().setVisible(Boolean.valueOf(false), new String[]{"tutorpanelap"});
			return;
		}
		// The tutor list is filtered again by the same employee id.
		RegularBaseUtils.showTutorMobList(this.getView(), "viewtutorflex",
				new QFilter("employee", "=", employeeId));
	}

}
