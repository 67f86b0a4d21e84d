/*
 * Holds the Integer values 1 and 0 used for an embedded page's isvisible parameter; the class
 * cannot be instantiated.
 */
package kd.hr.hdm.common.reg.constants;

/**
 * 试用期关键事件
 */
public class ProbationKeyEventConstants {

    /**
     * 嵌入页面参数 isvisible：可见
     */
    public static final Integer VISIBLE = 1;

    /**
     * 嵌入页面参数 isvisible：不可见
     */
    public static final Integer INVISIBLE = 0;

    private ProbationKeyEventConstants() {
    }
}
