/*
 * Holds one serializable validation message made of a title and its detail. Both values are set in
 * the constructor, and there are no setters.
 */
package kd.hr.hdm.common.parttime.model;

import java.io.Serializable;

/**
 * 一条校验提示：标题与明细内容
 */
public class ValidateContentDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String content;

    public ValidateContentDTO(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
