package kd.hr.hdm.business.domain.parttime.validate;

/**
 * 兼职单据校验；批量兼职单编辑页的日志记在此类名下
 */
public class ParttimeValidateHelper {
}
