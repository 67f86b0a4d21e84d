/*
 * Gathers employee facts for regularization: person cards for display, current labor relations,
 * trial-period records, and checks for quitting, trial status and pending resignations. Every
 * lookup builds an HRBaseServiceHelper on an entity name and queries it with QFilter arrays, and
 * nothing is cached, so each call reaches the data layer. The card methods build on one another.
 * The single-id card returns null for a missing or unhired relation and otherwise delegates to
 * getCardFieldsIncludeDepart, which assembles employee, primary assignment, labor relation and
 * current position with its chargers and superiors. getEmpEntRelByEmpId feeds isQuit,
 * isTrialPeriod and that card filter.
 */
package kd.hr.hdm.business.domain.reg.service.bill.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;

public class PersonAboutServiceImpl implements IPersonAboutService {

    public static final PersonAboutServiceImpl INSTANCE = new PersonAboutServiceImpl();

    /**
     * 离职申请在流程中的单据状态：暂存、已提交、审批中、待重新提交
     */
    private static final List<String> QUITING_STATUS = Arrays.asList("A", "B", "D", "G");

    @Override
    public Map<String, Object> getCardFields(DynamicObject employee) {
        // A null employee object gives an empty map, and a null card from the id overload (quit or
        // unhired) also becomes an empty map, so this overload never returns null.
        Map<String, Object> card = employee == null ? null : getCardFields(employee.getLong("id"));
        return card == null ? new HashMap<>() : card;
    }

    @Override
    public Map<String, Object> getCardFields(Long employeeId) {
        // A null id returns before any query. Otherwise the current labor relation is looked up,
        // and the method returns null when there is none or its status is not hired, which leaves
        // quit employees without a card.
        if (employeeId == null || isQuit(getEmpEntRelByEmpId(Arrays.asList(employeeId)).get(employeeId))) {
            return null;
        }
        return getCardFieldsIncludeDepart(employeeId);
    }

    @Override
    public List<Map<String, Object>> getCardFields(List<Long> employeeIds) {
        List<Map<String, Object>> cards = new ArrayList<>();
        // one card for each employee, however often the employee is named
        for (Long employeeId : new LinkedHashSet<>(employeeIds)) {
            Map<String, Object> card = getCardFields(employeeId);
            // Null cards (quit) and empty ones (employee row not found) are both dropped, so the
            // list can be shorter than the distinct ids; it keeps the first-seen order of the
            // input.
            if (card != null && !card.isEmpty()) {
                cards.add(card);
            }
        }
        return cards;
    }

    @Override
    public Map<String, Object> getCardFieldsIncludeDepart(Long employeeId) {
        // The map starts empty and only gains keys for the parts that are found, so callers must
        // expect any key to be absent. A missing employee yields an empty map rather than null.
        Map<String, Object> card = new HashMap<>();
        DynamicObject employee = employeeId == null ? null : new HRBaseServiceHelper("hrpi_employee").queryOne("", employeeId);
        if (employee == null) {
            return card;
        }
        card.put("employee_id", employee.getLong("id"));
        card.put("name", employee.getString("name"));
        card.put("empnumber", employee.getString("empnumber"));
        card.put("headsculpture", employee.getString("headsculpture"));
        card.put("gender", employee.getString("gender.name"));
        // Primary-assignment filter pair, reused below together with iscurrentdata to pick the
        // employee's current primary position record.
        QFilter[] ofEmployee = {new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", Boolean.TRUE)};
        DynamicObject assignment = new HRBaseServiceHelper("hrpi_assignment").queryOne("", ofEmployee, null);
        if (assignment != null) {
            // The card's id is the assignment id, while the employee id is kept under employee_id.
            card.put("id", assignment.getLong("id"));
            card.put("org", assignment.getString("org.name"));
        }
        DynamicObject empEntRel = getEmpEntRelByEmpId(Arrays.asList(employeeId)).get(employeeId);
        // Labor relation names and ids come from the current relation; when none exists these four
        // keys stay absent.
        if (empEntRel != null) {
            card.put("laborrelstatus", empEntRel.getString("laborrelstatus.name"));
            card.put("laborreltype", empEntRel.getString("laborreltype.name"));
            card.put("laborreltype_id", empEntRel.getLong("laborreltype.id"));
            card.put("laborrelstatus_id", empEntRel.getLong("laborrelstatus.id"));
        }
        DynamicObject post = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("",
            new QFilter[] {ofEmployee[0], ofEmployee[1], new QFilter("iscurrentdata", "=", Boolean.TRUE)}, null);
        // Company, department, position, job and position type, plus chargers and superiors, all
        // come from the current primary position record; without it the card has none of these
        // keys.
        if (post != null) {
            card.put("company", post.getString("company.name"));
            card.put("company_id", post.getLong("company.id"));
            card.put("adminorg", post.getString("adminorg.name"));
            card.put("position", post.getString("position.name"));
            card.put("job", post.getString("job.name"));
            card.put("postype", post.getString("postype.name"));
            // Chargers are read from this position's administrative org and exclude the employee.
            card.put("chargeinfo", chargeInfo(post.getLong("adminorg.id"), employeeId));
            card.put("superiorinfo", superiorInfo(post));
        }
        return card;
    }

    /**
     * 所在行政组织的负责人（本人除外）：任职经历id、姓名、工号与头像
     */
    private static List<Map<String, Object>> chargeInfo(long adminOrgId, long employeeId) {
        // Any charger record in the same administrative org that belongs to another employee
        // counts, with no current-data filter, so one person appears once per matching record.
        DynamicObject[] chargers = new HRBaseServiceHelper("hrpi_empposorgrel").query("",
            new QFilter[] {new QFilter("adminorg", "=", adminOrgId), new QFilter("ischarge", "=", Boolean.TRUE),
                new QFilter("employee", "!=", employeeId)});
        List<Map<String, Object>> chargeInfo = new ArrayList<>(chargers.length);
        for (DynamicObject charger : chargers) {
            chargeInfo.add(postInfo(charger));
        }
        return chargeInfo;
    }

    /**
     * 任职经历的id、人员id、姓名、工号与头像
     */
    private static Map<String, Object> postInfo(DynamicObject post) {
        Map<String, Object> info = new HashMap<>();
        // Here id is the employee id and empposrel is the position record id, the reverse of how
        // the card itself uses id.
        info.put("id", post.getLong("employee.id"));
        info.put("empposrel", post.getLong("id"));
        info.put("name", post.getString("employee.name"));
        info.put("number", post.getString("employee.empnumber"));
        info.put("headsculpture", post.getString("employee.headsculpture"));
        return info;
    }

    @Override
    public Map<Long, Map<String, Object>> getCardFields(DynamicObject[] assignments) {
        Map<Long, Map<String, Object>> cards = new HashMap<>();
        // Keyed by assignment id, but each card is built from the assignment's employee. Two
        // assignments of one employee therefore get equal cards, and a card's own id is that
        // employee's primary assignment rather than this key.
        for (DynamicObject assignment : assignments) {
            cards.put(assignment.getLong("id"), getCardFieldsIncludeDepart(assignment.getLong("employee.id")));
        }
        return cards;
    }

    @Override
    public Map<Long, Map<String, Object>> getCardFieldsByAssignment(List<Long> assignmentIds) {
        // LinkedHashMap keeps the order the query returns, not the order of assignmentIds; ids
        // with no assignment row are absent from the result.
        Map<Long, Map<String, Object>> cards = new LinkedHashMap<>();
        for (DynamicObject assignment : new HRBaseServiceHelper("hrpi_assignment").query("",
            new QFilter[] {new QFilter("id", "in", assignmentIds)})) {
            long employeeId = assignment.getLong("employee.id");
            Map<String, Object> card = getCardFieldsIncludeDepart(employeeId);
            // Replaces the card's primary-assignment id with the requested assignment's id and
            // copies empnumber to number, so each card's id matches its key.
            card.put("id", assignment.getLong("id"));
            card.put("number", card.get("empnumber"));
            card.put("org_id", assignment.getLong("org.id"));
            card.put("adminorg_id", assignment.getLong("adminorg.id"));
            // This position lookup filters by assignment only, so it can differ from the current
            // primary position used for company and chargers. When found, its superiors replace
            // those set from the primary position.
            DynamicObject post = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("",
                new QFilter[] {new QFilter("assignment", "=", assignment.getLong("id"))}, null);
            if (post != null) {
                card.put("position_id", post.getLong("position.id"));
                card.put("job_id", post.getLong("job.id"));
                card.put("superiorinfo", superiorInfo(post));
            }
            cards.put(assignment.getLong("id"), card);
        }
        return cards;
    }

    /**
     * 任职经历的直接上级
     */
    private static List<Map<String, Object>> superiorInfo(DynamicObject post) {
        List<Map<String, Object>> superiors = new ArrayList<>();
        // Each row of the multi-valued superior field holds the referenced position record under
        // fbasedataid; rows without one are skipped.
        for (DynamicObject item : post.getDynamicObjectCollection("superior")) {
            DynamicObject superior = item.getDynamicObject("fbasedataid");
            if (superior != null) {
                superiors.add(postInfo(superior));
            }
        }
        return superiors;
    }

    @Override
    public List<Map<String, Object>> batchBuildRegInfo(List<Long> employeeIds) {
        List<Map<String, Object>> infos = new ArrayList<>();
        // Builds one entry per current trial-period record, so an employee with none is left out
        // and one with several appears several times. preenddate is exposed as preactualdate, and
        // regstatus is fetched per employee through the process helper.
        for (DynamicObject trialPeriod : queryTrialPeriodByEmployeeId(employeeIds, true)) {
            Map<String, Object> info = new HashMap<>();
            long employeeId = trialPeriod.getLong("employee.id");
            info.put("id", trialPeriod.getLong("id"));
            info.put("employee", employeeId);
            info.put("trialstartdate", trialPeriod.getDate("trialstartdate"));
            info.put("probation", trialPeriod.getInt("probation"));
            info.put("probationunit", trialPeriod.getString("probationunit"));
            info.put("preactualdate", trialPeriod.getDate("preenddate"));
            info.put("regstatus", RegProcessServiceHelper.getRegStatusByEmployee(employeeId));
            infos.add(info);
        }
        return infos;
    }

    @Override
    public List<Long> getTrialLaborRelStatusIds() {
        // All labor relation statuses flagged istrial, fetched anew on each call.
        DynamicObject[] statuses = new HRBaseServiceHelper("hbss_laborrelstatus").query("id",
            new QFilter[] {new QFilter("istrial", "=", Boolean.TRUE)});
        return Arrays.stream(statuses).map(status -> status.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public Map<Long, DynamicObject> getEmpEntRelByEmpId(List<Long> employeeIds) {
        // Only current relations are read. When an employee has more than one, putIfAbsent keeps
        // the first returned, and employees with none get no key.
        DynamicObject[] relations = new HRBaseServiceHelper("hrpi_empentrel").query("",
            new QFilter[] {new QFilter("employee", "in", employeeIds), new QFilter("iscurrentdata", "=", Boolean.TRUE)});
        Map<Long, DynamicObject> byEmployee = new HashMap<>();
        for (DynamicObject relation : relations) {
            byEmployee.putIfAbsent(relation.getLong("employee.id"), relation);
        }
        return byEmployee;
    }

    @Override
    public boolean isQuit(DynamicObject empEntRel) {
        // A missing relation counts as quit, as does one whose status is not marked hired; callers
        // pass the result of a map lookup that may be null.
        return empEntRel == null || !empEntRel.getBoolean("laborrelstatus.ishired");
    }

    @Override
    public boolean isTrialPeriod(long employeeId) {
        DynamicObject empEntRel = getEmpEntRelByEmpId(Arrays.asList(employeeId)).get(employeeId);
        // True only when the employee's current relation status is one of the istrial statuses; no
        // relation gives false.
        return empEntRel != null && getTrialLaborRelStatusIds().contains(empEntRel.getLong("laborrelstatus.id"));
    }

    @Override
    public Map<Long, Boolean> isTrialPeriod(List<Long> employeeIds) {
        Map<Long, Boolean> trial = new HashMap<>();
        // Runs two queries per employee (relation and trial statuses); duplicate ids collapse into
        // one key.
        employeeIds.forEach(employeeId -> trial.put(employeeId, isTrialPeriod(employeeId)));
        return trial;
    }

    @Override
    public boolean isExistQuiting(DynamicObject bill) {
        // Matches resignation applications on the same employee reference whose status is in
        // QUITING_STATUS; the bill's bb_em_tid id is read for this.
        return new HRBaseServiceHelper("hdm_quitapply").isExists(new QFilter[] {
            new QFilter("bb_em_tid", "=", bill.getLong("bb_em_tid.id")), new QFilter("billstatus", "in", QUITING_STATUS)});
    }

    @Override
    public DynamicObject[] queryTrialPeriodByEmployeeId(List<Long> employeeIds, boolean onlyCurrent) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("employee", "in", employeeIds));
        // With onlyCurrent false, historical trial-period records are included as well; no
        // ordering is requested.
        if (onlyCurrent) {
            filters.add(new QFilter("iscurrentdata", "=", Boolean.TRUE));
        }
        return new HRBaseServiceHelper("hrpi_trialperiod").query("", filters.toArray(new QFilter[0]));
    }

    @Override
    public Map<Long, DynamicObject> getTrialPeriodByEmpId(List<Long> employeeIds) {
        Map<Long, DynamicObject> trialPeriods = new HashMap<>();
        for (DynamicObject trialPeriod : queryTrialPeriodByEmployeeId(employeeIds, true)) {
            // Later records overwrite earlier ones for the same employee, so the last current
            // record returned wins.
            trialPeriods.put(trialPeriod.getLong("employee.id"), trialPeriod);
        }
        return trialPeriods;
    }
}
