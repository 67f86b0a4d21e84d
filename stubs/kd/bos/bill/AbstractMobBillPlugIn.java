/* Stand-in of the host platform: the base of mobile bill plug-ins; a mobile bill runs on the same form runtime. */
package kd.bos.bill;

public abstract class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}
