/*
 * Builds a status badge label for a registration bill. The label's key is the given name, and its
 * caption is the status name looked up from the code. The code picks one of five foreground,
 * background and border color sets. Border and padding go through one Style object that is
 * attached at the end, so every badge gets a 1px solid border and 2px by 8px padding.
 */
package kd.hr.hdm.formplugin.reg.web.tools;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;

public class RegBillDrawLabelUtil {

    /**
     * 绘制标签
     */
    public static LabelAp setBillStatusLabelWithColorful(String labelName, String labelValue) {
        LabelAp statusLabel = new LabelAp();
        statusLabel.setKey(labelName);
        statusLabel.setName(new LocaleString(RegBillStatusEnum.getName(labelValue)));
        Style style = new Style();
        Border border = new Border();
        String borderColor = "";
        style.setBorder(border);
        // 设置标签颜色
        switch (labelValue) {
            case "F":
            case "A":
                statusLabel.setForeColor("#666666");
                statusLabel.setBackColor("#F5F5F5");
                borderColor = "#CCCCCC";
                break;
            case "PPC":
            case "D":
            case "B":
                statusLabel.setForeColor("#276FF5");
                statusLabel.setBackColor("#F2F9FF");
                borderColor = "#85B8FF";
                break;
            case "C":
                statusLabel.setForeColor("#1BA854");
                statusLabel.setBackColor("#F2FFF5");
                borderColor = "#6DD18E";
                break;
            case "E":
                statusLabel.setForeColor("#FB2323");
                statusLabel.setBackColor("#FFF2F4");
                borderColor = "#FF8088";
                break;
            case "G":
                statusLabel.setForeColor("#FF991C");
                statusLabel.setBackColor("#FFFBF2");
                borderColor = "#FFCB78";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + labelValue);
        }
        // Joins width, line style and color with underscores, so code C gives 1px_solid_#6DD18E,
        // and that string is used for all four sides.
        String borderType = "1px_solid_" + borderColor;
        // 设置边框样式
        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);
        style.setBorder(border);

        // 设置内距
        Padding padding = new Padding();
        padding.setTop("2px");
        padding.setBottom("2px");
        padding.setLeft("8px");
        padding.setRight("8px");
        style.setPadding(padding);
        statusLabel.setStyle(style);
        return statusLabel;
    }

}
