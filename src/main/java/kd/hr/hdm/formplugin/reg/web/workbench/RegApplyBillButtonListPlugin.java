package kd.hr.hdm.formplugin.reg.web.workbench;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * hr-hdm-formplugin
 * 转正申请单_列表插件
 */
public class RegApplyBillButtonListPlugin extends AbstractListPlugin {


}
