/* Stand-in of the HR platform: the base of HR base-data edit plug-ins; it adds nothing its subclasses rely on. */
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {
}
