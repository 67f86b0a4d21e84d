/* Stand-in of the host platform: the inline style of a form shown (its size); none is set by the callers. */
package kd.bos.form;

import java.io.Serializable;

public class StyleCss implements Serializable {

    private static final long serialVersionUID = 1L;
}
