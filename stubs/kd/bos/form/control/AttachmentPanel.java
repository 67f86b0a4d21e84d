/* Stand-in of the host platform: an attachment panel; the attachments bound to it are shown on the view. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        Object data = view().getState(getKey(), "attachments");
        return data == null ? new ArrayList<>() : new ArrayList<>((List<Map<String, Object>>) data);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        view().setState(getKey(), "attachments", new ArrayList<>(attachments));
    }
}
