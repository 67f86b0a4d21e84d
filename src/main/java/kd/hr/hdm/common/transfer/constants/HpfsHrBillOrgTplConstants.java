package kd.hr.hdm.common.transfer.constants;

/**
 * 人事单据组织模板字段：选择员工后由模板从员工档案带出的字段，按档案分组，bb_为变动前、ba_为变动后
 */
public class HpfsHrBillOrgTplConstants {

    /**
     * 变动前员工信息
     */
    public static final String[] BB_EMP_INFO_FIELDS = {"bb_em_tid"};

    /**
     * 变动后员工信息
     */
    public static final String[] BA_EMP_INFO_FIELDS = {"ba_em_tid"};

    /**
     * 变动前入离职信息
     */
    public static final String[] BB_EMP_ENTRELINFO_FIELDS = {"bb_e_tid", "bb_e_laborreltype", "bb_e_laborrelstatus"};

    /**
     * 变动后入离职信息
     */
    public static final String[] BA_EMP_ENTRELINFO_FIELDS = {"ba_e_tid", "ba_e_laborreltype", "ba_e_laborrelstatus"};

    /**
     * 变动前任职信息
     */
    public static final String[] BB_ASSIGNMENT_FIELDS = {"bb_a_tid", "bb_a_empgroup", "bb_a_country", "bb_a_manageadminorg"};

    /**
     * 变动后任职信息
     */
    public static final String[] BA_ASSIGNMENT_FIELDS = {"ba_a_tid", "ba_a_empgroup", "ba_a_country", "ba_a_manageadminorg"};

    /**
     * 变动前人员任职组织关系
     */
    public static final String[] BB_EMPPOSORGREL_FIELDS = {"bb_po_tid", "bb_po_adminorg", "bb_po_position", "bb_po_job",
        "bb_po_workplace", "bb_po_postype"};

    /**
     * 变动后人员任职组织关系
     */
    public static final String[] BA_EMPPOSORGREL_FIELDS = {"ba_po_tid", "ba_po_adminorg", "ba_po_position", "ba_po_job",
        "ba_po_workplace", "ba_po_postype"};

    /**
     * 员工组织关系：直接上级
     */
    public static final String[] EMP_ORG_FIELDS = {"bb_su_superior", "ba_su_superior"};
}
