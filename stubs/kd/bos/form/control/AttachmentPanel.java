/* Stand-in of the host platform: an attachment panel; the attachments bound to it are shown on the view, its listeners hear uploads and removals. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        Object data = view().getState(getKey(), "attachments");
        return data == null ? new ArrayList<>() : new ArrayList<>((List<Map<String, Object>>) data);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        view().setState(getKey(), "attachments", new ArrayList<>(attachments));
    }

    public void addUploadListener(UploadListener listener) {
        view().listeners(getKey(), UploadListener.class).add(listener);
    }

    public AttachmentModel getAttachmentModel() {
        return new AttachmentModel();
    }

    /** The page's cache of the attachments shown on its panels (JSON: panel key to attachments). */
    public static class AttachmentModel {

        /** The cache with the panel's attachments put in (replacing what it held for that panel). */
        public String getCacheJsonString(String panelKey, List<Map<String, Object>> attachments, String cacheJsonString) {
            JSONObject cache = cacheJsonString == null ? new JSONObject(true) : JSON.parseObject(cacheJsonString);
            cache.put(panelKey, attachments);
            return cache.toJSONString();
        }
    }
}
