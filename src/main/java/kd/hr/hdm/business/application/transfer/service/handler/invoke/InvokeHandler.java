/*
 * Forwards a service call to another application through HRMServiceHelper. It takes the app id,
 * service name and method name from an InvokeParam, passes args unchanged and returns the result
 * as a plain Object.
 */
package kd.hr.hdm.business.application.transfer.service.handler.invoke;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.common.dto.InvokeParam;

/**
 * 跨应用服务调用：按调用参数调用其他应用的服务
 */
public class InvokeHandler {

    private static final InvokeHandler INSTANCE = new InvokeHandler();

    public static InvokeHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 调用参数指定应用的服务方法，返回服务结果
     */
    public Object invokeService(InvokeParam param, Object[] args) {
        return HRMServiceHelper.invokeHRMPService(param.getAppId(), param.getServiceName(), param.getMethodName(), args);
    }
}
