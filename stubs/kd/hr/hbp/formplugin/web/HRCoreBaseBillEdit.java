/* Stand-in of the HR platform: the base of HR bill edit plug-ins; it adds nothing its subclasses rely on. */
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRCoreBaseBillEdit extends AbstractBillPlugIn {
}
