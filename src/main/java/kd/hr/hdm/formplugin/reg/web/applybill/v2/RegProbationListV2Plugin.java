/*
 * List plugin that keeps RegProbationList's behaviour unchanged.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import kd.hr.hdm.formplugin.reg.web.RegProbationList;

public class RegProbationListV2Plugin extends RegProbationList {
}
