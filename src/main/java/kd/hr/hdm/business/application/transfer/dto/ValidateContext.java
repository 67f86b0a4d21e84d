/*
 * Collects failure messages keyed by validator name, keeps them in insertion order, and renders
 * them as one string joined either by newlines or by full-width semicolons.
 */
package kd.hr.hdm.business.application.transfer.dto;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * 校验上下文：各校验器未通过时的提示，按校验器记录
 */
public class ValidateContext {

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    /**
     * 校验结果级别：有未通过的校验时为 1
     */
    private String resultLevel;

    /**
     * 校验结果：校验器标识到提示信息
     */
    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    /**
     * 记录校验器（或错误编码，没有时按提示）未通过的提示，结果级别为失败
     */
    public void setResult(String validator, String message) {
        // A null validator name uses the message itself as the key, so identical messages collapse
        // into one entry; a second call with the same validator name replaces the earlier message.
        validateResult.put(validator == null ? message : validator, message);
        // Any call marks the context as failed; resultLevel stays null until the first call.
        resultLevel = "1";
    }

    public String getResultLevel() {
        return resultLevel;
    }

    /**
     * 全部提示，以换行分隔
     */
    public String map2String() {
        StringJoiner messages = new StringJoiner("\n");
        validateResult.values().forEach(messages::add);
        return messages.toString();
    }

    /**
     * 全部提示，以分号分隔
     */
    public String compllexMap2String() {
        // Joins the messages with the full-width semicolon; with no messages the result is an
        // empty string.
        return String.join("；", validateResult.values());
    }

    /**
     * 全部提示，每条一行
     */
    public String compllexMap2StringEnter() {
        return map2String();
    }
}
