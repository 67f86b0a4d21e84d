/*
 * Lists regularization categories through the category repository, fetching only the id, number,
 * name and group of enabled rows.
 */
package kd.hr.hdm.business.domain.reg.service.common.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.reg.repository.RegCateGoryRepository;
import kd.hr.hdm.business.domain.reg.service.common.IDataBaseAboutService;

public class DataBaseAboutServiceImpl implements IDataBaseAboutService {

    public static final DataBaseAboutServiceImpl INSTANCE = new DataBaseAboutServiceImpl();

    @Override
    public DynamicObject[] listRegCateGory() {
        // enable is compared with the string 1, so only enabled categories are returned.
        return RegCateGoryRepository.getInstance().listRegCateGory("id,number,name,group", new QFilter("enable", "=", "1"));
    }
}
