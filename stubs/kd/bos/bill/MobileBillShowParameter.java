/* Stand-in of the host platform: what a mobile bill form is opened with. */
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {

    private static final long serialVersionUID = 1L;
}
