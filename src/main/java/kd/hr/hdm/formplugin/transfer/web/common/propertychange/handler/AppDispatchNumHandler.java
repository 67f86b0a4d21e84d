/*
 * Reacts to a change of the appointment dispatch number on a transfer bill. When salary-system
 * integration is enabled, it looks up the employee's existing appointment/removal relation for
 * that number. The relation id is either written to appremoverel at once, or parked in the page
 * cache while the user confirms a message built from the relation's company, org and position. The
 * header and row-aware overloads differ only in where values are read and written.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.application.transfer.service.handler.HdmConsumer;
import kd.hr.hdm.business.domain.utils.SihcConfigUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

import org.apache.commons.lang3.StringUtils;

public class AppDispatchNumHandler extends EntryPropertyChangedHandler {

	/**
	 * Unlike the position handler, each call creates a new instance.
	 */
	public static EntryPropertyChangedHandler getInstance() {
		return new AppDispatchNumHandler();
	}

	@Override
	protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(final Object newValue, final String propertyName) {
		return (v, m, i) -> {
			String newDispatchNum = (String)newValue;
			// The previous relation is cleared first. A blank number, disabled integration or no
			// matching relation therefore all leave appremoverel empty.
			m.setValue("appremoverel", null);
			if(StringUtils.isNotBlank(newDispatchNum)){
				// 是否启用了对接薪酬系统参数
				Boolean enableSihc = SihcConfigUtil.enableSihc();
				// 启用了对接薪酬系统参数
				if(enableSihc){
					DynamicObject dataEntity = m.getDataEntity();
					long employeeId = dataEntity.getLong("bb_em_tid.id");
					// The lookup uses the appdispatchnum read back from the bill header, not
					// newValue, together with the employee id from bb_em_tid.
					String appDispatchNum = dataEntity.getString("appdispatchnum");;
					DynamicObject appointRemoveRelObj =ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
					if(!HRObjectUtils.isEmpty(appointRemoveRelObj)){
						long appRemRelId = appointRemoveRelObj.getLong("id");
						String formId = v.getFormShowParameter().getFormId();
						// When the bill policy asks for confirmation, and the form is not
						// hdm_mytrans_hr_layout, the relation id is not written to the model.
						// Instead it goes into the page cache with a save flag of "1", and an
						// OK/Cancel box is shown under the callback id appdispatchnum. Otherwise
						// the id is written straight away.
						if(ITransferBillApplicationService.getInstance().needConfirmAppointmentWritten() && !"hdm_mytrans_hr_layout".equals(formId)){// 单据策略是否需要确认写入任免关系
							// 缓存保存标识及任免关系id
							v.getPageCache().put("prop_change_save","1");
							v.getPageCache().put("appremoverel",String.valueOf(appRemRelId));
							// 拼接弹框内容
							String tipContent = getAppDispatchNumChangeTip(appointRemoveRelObj, dataEntity);
							// 弹框
							ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("appdispatchnum");
							v.showConfirm(tipContent, MessageBoxOptions.OKCancel, confirmCallBack);
						}else{
							m.setValue("appremoverel", appRemRelId);
						}
					}
				}
			}
		};
	}

	@Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, Object propertyName,
        boolean isEntry) {
	    return (v, m, i) -> {
		    String newDispatchNum = (String)newValue;
		    m.setValue("appremoverel", null, i);
		    if(StringUtils.isNotBlank(newDispatchNum)){
			    // 是否启用了对接薪酬系统参数
			    Boolean enableSihc = SihcConfigUtil.enableSihc();
			    // 启用了对接薪酬系统参数
			    if(enableSihc){
				    DynamicObject dataEntity = m.getDataEntity();
				    long employeeId = (long)m.getValue("bb_em_tid.id", i);
				    String appDispatchNum = (String)m.getValue("appdispatchnum");;
				    DynamicObject appointRemoveRelObj =ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
				    if(!HRObjectUtils.isEmpty(appointRemoveRelObj)){
					    long appRemRelId = appointRemoveRelObj.getLong("id");
					    String formId = v.getFormShowParameter().getFormId();
					    if(ITransferBillApplicationService.getInstance().needConfirmAppointmentWritten()  && !"hdm_mytrans_hr_layout".equals(formId)){// 单据策略是否需要确认写入任免关系
						    // 缓存保存标识及任免关系id
						    v.getPageCache().put("prop_change_save","1");
						    v.getPageCache().put("appremoverel",String.valueOf(appRemRelId));
						    // 拼接弹框内容
						    String tipContent = getAppDispatchNumChangeTip(appointRemoveRelObj, dataEntity);
						    // 弹框
						    ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("appdispatchnum");
						    v.showConfirm(tipContent, MessageBoxOptions.OKCancel, confirmCallBack);
					    }else{
						    m.setValue("appremoverel", appRemRelId, i);
					    }
				    }
			    }
		    }
	    };
    }



	/**
	 * Builds the confirm text: a localized message naming the employee and dispatch number, a line
	 * break, an appointment-info label, then the relation's company, admin org and position joined
	 * by slashes.
	 */
	private String getAppDispatchNumChangeTip(final DynamicObject appointRemoveRelObj, final DynamicObject dataEntity) {
		// 弹框内容
		StringBuilder tipContent = new StringBuilder();
		// 员工姓名
		String personName = dataEntity.getString("bb_em_tid.name");
		String appDispatchNum = dataEntity.getString("appdispatchnum");
		// 提示员工已有基于该发文文号的任命信息
		tipContent.append(ResManager.loadKDString("系统检测到员工“{0}”已有基于发文文号“{1}”任命信息，确认根据该任命信息进行调动申请？", "AppDispatchNumHandler_0", "hr-hdm-formplugin",personName,appDispatchNum));
		tipContent.append("\r\n");
		// 任命信息
		tipContent.append(ResManager.loadKDString("任命信息：", "ParttimeApplyBillEdit_19", "hr-hdm-formplugin"));
		// 任命信息
		List<String> appointRemoveInfoList = Lists.newArrayListWithExpectedSize(3);
		String companyName = appointRemoveRelObj.getString("company.name");
		if(StringUtils.isNotBlank(companyName)){ appointRemoveInfoList.add(companyName);}
		String adminOrgName = appointRemoveRelObj.getString("adminorgvid.name");
		if(StringUtils.isNotBlank(adminOrgName)){ appointRemoveInfoList.add(adminOrgName);}
		String positionName = appointRemoveRelObj.getString("positionvid.name");
		String jobName = appointRemoveRelObj.getString("jobvid.name");
		// The position name is used first, and the job name only when the position name is blank.
		// Blank parts are dropped, so company "A", no org, no position and job "J" give "A/J". If
		// every part is blank, nothing follows the label.
		if(StringUtils.isNotBlank(positionName)){
			appointRemoveInfoList.add(positionName);
		}else if(StringUtils.isNotBlank(jobName)){
			appointRemoveInfoList.add(jobName);
		}
		// xx公司/xx部门/xx岗位
		tipContent.append(String.join("/", appointRemoveInfoList));
		return tipContent.toString();
	}
}
