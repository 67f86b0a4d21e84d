/*
 * Adapts the shared ask/exam query list to registration asks, and setFilter appends the
 * repository's ask filters. Two computed columns are filled in: the remaining days to the planned
 * regularization date and the ask completion progress. They are set on each page before packaging
 * and on exported rows after the export query. setAskProgress fills both with one batch lookup per
 * call, and packageData then shows the stored strings. The askstatus filter choices are narrowed
 * to 1020 and 1030.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegAskDetailsRepository;
import kd.hr.hdm.business.domain.reg.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegAskExamQueryListCommonPlugin;

/**
 * hr-hdm-formplugin
 * 转正问询查询列表插件
 */
public final class RegAskQueryListPlugin extends RegAskExamQueryListCommonPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // 过滤条件
        List<QFilter> filters = RegProbationPersonQueryRepository.getInstance().getRegAskQFilters(null);
        event.getQFilters().addAll(filters);
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        if (HRStringUtils.equals(listFieldKey, "hdm_regprocess.askstatus")) {
            List<ValueMapItem> comboItems = args.getComboItems();
            // Walks backwards so removals keep the remaining positions valid; only the values 1020
            // and 1030 stay selectable.
            for (int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if (!HRStringUtils.equals(value, "1020")&&
                        !HRStringUtils.equals(value, "1030")) {
                    comboItems.remove(valueMapItem);
                }
            }
        }
    }

    @Override
    public void afterExportFile(ExportFileEvent evt) {
        // The loaded text holds a positional %1$s, which String.format fills with the current time
        // as MMddHHmmss.
        evt.setFileName(String.format(ResManager.loadKDString("导出列表_转正问询_%1$s", "RegAskQueryListPlugin_0", "hr-hdm-formplugin", new Object[0]), HRDateTimeUtils.format(new Date(), "MMddHHmmss")));
    }

    /**
     * 导出数据后执行
     *
     * @param e {@link AfterQueryOfExportEvent}
     */
    @Override
    public void afterQueryOfExport(final AfterQueryOfExportEvent e) {
        super.afterQueryOfExport(e);
        DynamicObject[] queryValues = e.getQueryValues();
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // Export rows arrive as an array, so they are wrapped in a collection to reuse
        // setAskProgress and then written back. This gives exported files the same computed values
        // as the screen.
        dynamicObjects.addAll(Arrays.stream(queryValues).collect(Collectors.toList()));
        setAskProgress(dynamicObjects);
        e.setQueryValues(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 打包数据前补充计算字段
     */
    @Override
    public void beforePackageData(final BeforePackageDataEvent event) {
        super.beforePackageData(event);
        DynamicObjectCollection collection = event.getPageData();
        // An empty page skips both the property registration and the repository lookup. Otherwise
        // the two computed property names are registered on the page before setAskProgress writes
        // them.
        if (collection.isEmpty()) {
            return;
        }
        // 注册计算字段
        RegCommonUtil.registerCommonProp(collection, new String[]{
                "preregdateremaindays", "askcompprogress"
        });
        // 设置问询进度
        setAskProgress(collection);
    }

    /**
     * 设置问询进度
     *
     * @param collection 查询集合
     */
    private static void setAskProgress(DynamicObjectCollection collection) {
        // Gathers every row's assignment id first, so progress for the whole collection comes from
        // a single getAskCompProgress call.
        List<Long> assignmentIds = collection.stream().map((dy) -> {
            return dy.getLong("hrpi_assignment.id");
        }).collect(Collectors.toList());
        Map<Long, String> askCompProgressMap = RegAskDetailsRepository.getRepository().getAskCompProgress(assignmentIds);
        // 设置问询进度、问询相关信息
        collection.forEach((dy) -> {
            Date preRegularDate = dy.getDate("preenddate");
            // Rows without a planned end date leave preregdateremaindays unset. Otherwise the day
            // difference from today to that date is shown with a 天 suffix, so a difference of 12
            // gives 12天.
            if (preRegularDate != null) {
                dy.set("preregdateremaindays", ResManager.loadKDString("%s天", "RegAskQueryListPlugin_1", "hr-hdm-formplugin",
                        new Object[]{HRDateTimeUtils.dateDiff("d", RegCommonUtil.getNowDate(), preRegularDate)}));
            }
            Long assignmentId = dy.getLong("hrpi_assignment.id");
            // A row whose assignment id is absent from the map gets a null progress.
            dy.set("askcompprogress", askCompProgressMap.get(assignmentId));
        });
    }

    /**
     * 设值
     */
    @Override
    public void packageData(final PackageDataEvent event) {
        super.packageData(event);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        final String key = columnDesc.getKey();
        // Both computed columns display the string already set on the row; every other column is
        // left to the base class.
        switch (key) {
            case "preregdateremaindays":
            case "askcompprogress": {
                event.setFormatValue(event.getRowData().getString(key));
                break;
            }
            default:
                break;
        }
    }
}
