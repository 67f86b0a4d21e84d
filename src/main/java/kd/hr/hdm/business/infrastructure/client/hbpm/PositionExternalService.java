/*
 * Reads the grade and level ranges and schemes of position versions through the hbpm application's
 * IHBPMPositionService, using a single shared instance.
 */
package kd.hr.hdm.business.infrastructure.client.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 岗位服务：调用岗位应用的岗位服务
 */
public class PositionExternalService {

    private static final PositionExternalService INSTANCE = new PositionExternalService();

    public static PositionExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 岗位版本的职等职级范围与方案，以岗位boid为键；值为Map：jobGradeData、jobgradescm、jobLevelData、joblevelscm
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Object> queryJobLevelGradeRangeAndScmOfPositionVersion(List<Long> positionBoIds, Date bsed) {
        // Each value is declared as Object, so a caller has to cast it to a Map before reading the
        // range and scheme keys.
        return (Map<Long, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IHBPMPositionService", "queryJobLevelGradeRangeAndScm",
            new Object[] {positionBoIds, bsed});
    }
}
