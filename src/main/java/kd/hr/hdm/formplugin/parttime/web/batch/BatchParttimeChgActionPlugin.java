package kd.hr.hdm.formplugin.parttime.web.batch;

import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;

/**
 * @Description 兼职变动原因插件类
 */
public final class BatchParttimeChgActionPlugin extends CommonChgActionPlugin {
}
