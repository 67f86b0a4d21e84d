/*
 * Stand-in of the host platform: the context of the current request. The runner sets the current
 * user and starts a request (a new trace id) for each command; the language is simplified Chinese.
 */
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext current = new RequestContext();

    private long currUserId;

    private final Lang lang = Lang.zh_CN;

    private String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public Lang getLang() {
        return lang;
    }

    public String getTraceId() {
        return traceId;
    }

    /** A new request begins (each command the runner reads): it has a trace id of its own. */
    public void newTrace() {
        traceId = UUID.randomUUID().toString().replace("-", "");
    }
}
