package kd.hr.hdm.business.application.transfer.service.batchimport;

/**
 * 批量分录导入数据的构建；分录导入的日志记在此类名下
 */
public class TransferEntryImportDataBuilder {
}
