/* Stand-in of the host platform: what a form is opened with: its id, status, custom parameters and how it is shown. */
package kd.bos.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;
import standin.Metadata;

public class FormShowParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String formId;

    private String appId;

    private String caption;

    private OperationStatus status = OperationStatus.ADDNEW;

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    private CloseCallBack closeCallBack;

    private OpenStyle openStyle = new OpenStyle();

    private final List<String> custPlugins = new ArrayList<>();

    private final Map<String, Object> clientParams = new LinkedHashMap<>();

    private String pageId = UUID.randomUUID().toString().replace("-", "");

    private String parentPageId;

    private String parentFormId;

    private boolean showTitle = true;

    private String checkRightAppId;

    private boolean hasRight;

    private String permissionItemId;

    private int cancelRight;

    private boolean cancelDataRight;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        if (customParams != null) {
            this.customParams.putAll(customParams);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    /** A parameter for the client (the browser page), such as asking before the page is closed. */
    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }

    /** Adds a plug-in (by class name) to the form opened, after those of its definition. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public List<String> getCustPlugins() {
        return custPlugins;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /** The form id of the page that showed this form. */
    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /** The app whose permissions are checked: the one set, else the form's own. */
    public String getCheckRightAppId() {
        return checkRightAppId == null ? appId : checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    /** The permission item the form is opened under. */
    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    /** 2 where a permission of the form was taken from the user while it was open (runner: revoke). */
    public int getCancelRight() {
        return cancelRight;
    }

    public void setCancelRight(int cancelRight) {
        this.cancelRight = cancelRight;
    }

    /** True where the user's data permission on the form changed while it was open. */
    public boolean isCancelDataRight() {
        return cancelDataRight;
    }

    public void setCancelDataRight(boolean cancelDataRight) {
        this.cancelDataRight = cancelDataRight;
    }

    /** The configuration of the form shown: its caption from its definition. */
    public FormConfig getFormConfig() {
        return new FormConfig("bos_list", Metadata.definition(formId).getString("name"));
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
