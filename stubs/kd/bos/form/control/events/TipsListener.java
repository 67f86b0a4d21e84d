/* Stand-in of the host platform: told before and after a control shows its tip. */
package kd.bos.form.control.events;

public interface TipsListener {

    void beforeShowTips(BeforeShowTipsEvent evt);

    void afterShowTips(AfterShowTipsEvent evt);
}
