/* Stand-in of the host platform: the client called back a form after a delay a plug-in asked for; nothing asks for one on the stand-in. */
package kd.bos.form.events;

import java.util.EventObject;

public class ClientCallBackEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ClientCallBackEvent(Object source) {
        super(source);
    }
}
