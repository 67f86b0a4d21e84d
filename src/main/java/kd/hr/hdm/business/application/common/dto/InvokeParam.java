/*
 * Immutable description of a cross-application service call: the constructor stores the app id,
 * service name and method name, and the getters hand them back unchanged to the code that performs
 * the invocation.
 */
package kd.hr.hdm.business.application.common.dto;

/**
 * 跨应用服务调用参数：应用、服务名与方法名（云标识只标明服务所在的云）
 */
public class InvokeParam {

    private final String appId;

    private final String serviceName;

    private final String methodName;

    public InvokeParam(String cloudId, String appId, String serviceName, String methodName) {
        this.appId = appId;
        this.serviceName = serviceName;
        this.methodName = methodName;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }
}
