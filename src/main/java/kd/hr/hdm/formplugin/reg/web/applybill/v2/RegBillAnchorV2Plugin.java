/*
 * Decides which anchor items of the regularization bill are hidden, then rebinds them.
 * handleAnchorForReg updates the invisibleAnchorKeys set from three inputs: the regularization
 * comment, the ishandlesalary flag, and the user's salary permission. It then clears the cached
 * anchor items and binds them again. The method runs on every regcomment change, and in
 * afterBindData before the parent's afterBindData.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.hr.common.plugin.BaseAnchorItemBindPlugin;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;

public class RegBillAnchorV2Plugin extends BaseAnchorItemBindPlugin {

    /**
     * Lives for the plugin instance and is only ever added to or removed from, never cleared.
     * fs_salaryinfo becomes visible again only when the comment is set and not disagree, the flag
     * is true and the permission check passes.
     */
    private Set<String> invisibleAnchorKeys = new HashSet<>();

    private static final Log LOG = LogFactory.getLog(RegBillAnchorV2Plugin.class);

    private static final String CB_BIND_ANCHORS = "delayBindAnchors";
    private static final String ANCHOR_CONTROL_KEY = "anchorcontrolap";
    private static final int ANCHOR_PLACEHOLDER_COUNT = 50;

    // 薪酬福利权限项
    private static final String PERM_ITEM_SALARY = "5UVD14/T1MBB";

    /**
     * Chain of panel keys from the content panel down to the panel holding the anchors, returned
     * by getFlexPatch.
     */
    private static final String[] FLEX_PATH = new String[]{"contentpanel1", "leftmainpanel", "flexpanelap2", "leftpanel"};


    public String[] getFlexPatch() {
        // 锚点所在的面板路径
        return FLEX_PATH;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String name = e.getProperty().getName();
        if ("regcomment".equals(name)) {
            DynamicObject regCommentDy = (DynamicObject) e.getChangeSet()[0].getNewValue();
            handleAnchorForReg(regCommentDy);
        }
    }

    /**
     * 根据转正意见、是否办理薪酬福利及权限设置锚点的可见性
     */
    private void handleAnchorForReg(DynamicObject regCommentDy) {
        // Worked cases: an agree comment with ishandlesalary true and permission granted shows
        // both sections. A null comment hides salary but keeps job post visible. A disagree
        // comment hides both.
        boolean disagree = regCommentDy != null && RegCommentEnum.DISAGREE.getId().equals(regCommentDy.getLong("id"));
        if (regCommentDy == null || disagree) {
            getInvisibleAnchorKeys().add("fs_salaryinfo");
        } else {
            getInvisibleAnchorKeys().remove("fs_salaryinfo");
        }


        // Job post info is hidden only for an explicit disagree; a null comment keeps it visible.
        if (disagree) {
            getInvisibleAnchorKeys().add("fs_jobpostinfo");
        } else {
            getInvisibleAnchorKeys().remove("fs_jobpostinfo");
        }
        // 是否要办薪酬福利
        boolean handlesalary = getModel().getDataEntity().getBoolean("ishandlesalary");
        if (!handlesalary) {
            getInvisibleAnchorKeys().add("fs_salaryinfo");

        }

        // 福利档案权限判断
        if (!hasSalaryPerm()) {
            getInvisibleAnchorKeys().add("fs_salaryinfo");
        }

        // The cached anchor list is dropped before rebinding, so the new set of hidden keys takes
        // effect.
        clearAnchorCacheItems();

        bindAnchorItems();
    }

    @Override
    public void afterBindData(EventObject e) {
        DynamicObject regComment = getModel().getDataEntity().getDynamicObject("regcomment");
        handleAnchorForReg(regComment);
        boolean handlesalary = getModel().getDataEntity().getBoolean("ishandlesalary");
        if (!handlesalary) {
            getInvisibleAnchorKeys().add("fs_salaryinfo");
        }
        super.afterBindData(e);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
    }

    protected Set<String> getInvisibleAnchorKeys() {
        return this.invisibleAnchorKeys;
    }


    /**
     * Checks the salary permission item for the current user, against the form's check-right app
     * and entity. The result is logged with user and entity on every call.
     */
    private boolean hasSalaryPerm() {
        String appId = getView().getFormShowParameter().getCheckRightAppId();
        String entityNum = this.getView().getEntityId();
        long userId = RequestContext.get().getCurrUserId();
        boolean hasPerm = PermissionServiceHelper.checkPermission(userId, appId, entityNum, PERM_ITEM_SALARY);
        LOG.info("RegBillAnchorV2Plugin===hasSalaryPerm===userId={}, entityNum={}, hasPerm={}", userId, entityNum, hasPerm);
        return hasPerm;
    }

}
