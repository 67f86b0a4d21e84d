/*
 * Builds and drives the dynamic part of a form where evaluators and inquirers are chosen for an
 * employee's probation review. It draws three panels: people already sent to, selectable
 * candidates (the employee, direct superiors, tutors) each with a checkbox, and extra added
 * people. loadCustomControlMetas assembles the panels and, as it goes, fills the page cache with
 * the sent list, the person-to-user map, the self user ID and the leader and tutor lists.
 * registDynamicProps, afterBindData, onGetControl, customEvent and clickReturn later read those
 * same entries by page ID, so the panel builders must run first. clickReturn turns the checkbox
 * values and the remaining added people into a set of chosen persons with a role code for each.
 */
package kd.hr.hdm.formplugin.reg.web;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BooleanProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.customControl.CustomImageAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegAskServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;

public class RegAskAndExamSingleCommon {
	
	private static final Log logger = LogFactory.getLog(RegAskAndExamSingleCommon.class);

	// 添加图标
	private static final String IMAGE_KEY = "/icons/pc/other/add_32_32.png";
	
	private RegAskAndExamCommon regAskAndExamCommon = new RegAskAndExamCommon();
	
	
	/**
	 * Prefix of the checkbox keys, built as "cbox_<id>_<role>" in getSingleAskPanel and looked up
	 * in the same shape by registDynamicProps and clickReturn.
	 */
	public static final String PREFIX_CBOX = "cbox";
	/**
	 * 已发送，不可选择控件
	 */
	public static final String PREFIX_REPEATASKLBL = "repeatasklbl";
	
	
	/**
	 * Key of the added-people panel; customEvent replaces its metadata under this key, so it must
	 * match the id given to that panel in loadCustomControlMetas and getAddFlex.
	 */
	public static final String FLEX_ADD = "addflex";

	/**
	 * 返回按钮
	 */
	public static final String BTN_RETURN = "return";
	/**
	 * Prefix of avatar keys in the added-people panel; customEvent splits a clicked key on it to
	 * recover the person ID, and onGetControl binds a click listener to the bare key.
	 */
	public static final String IMAGE_HEAD = "headimage";
	/**
	 * 缓存：现有所有问询考评人IDS
	 */
	public static final String CACHE_KEY_NOWPERSON = "cache_nowperson";
	/**
	 * 缓存：现有的有所所有考评问询人信息
	 */
	public static final String CACHE_KEY_NOWALLINFOS = "cache_nowInfos";

	/**
	 * 缓存：本人的人员信息：ID等
	 */
	public static final String CACHE_KEY_SELF = "cache_self";
	/**
	 * 缓存：所有直接上级
	 */
	public static final String CACHE_KEY_LEADER = "cache_leader";
	/**
	 * 缓存：所有导师
	 */
	public static final String CACHE_KEY_TUTOR = "cache_tutor";
	/**
	 * 缓存：所有已经发送过的人
	 */
	public static final String CACHE_KEY_HASSEND = "cache_hassend";
	/**
	 * 缓存：所有已经发送过的人，但是没有考评的人
	 */
	public static final String CACHE_KEY_HASSENDNOTDO = "cache_hassendnotdo";
	/**
	 * 缓存：所有已经发送过的人，但是没有考评的人（用户信息）
	 */
	public static final String CACHE_KEY_HASSENDNOTDOMAP = "cache_hassendnotdomap";
	
	// 员工人员对应用户ID
	public static final String CACHE_KEY_USER_MAP = "cache_user_map";
	
	/**
	 * Re-syncs the page cache after data binding and hides repeat-send labels. In the
	 * single-person case the remaining-person and remaining-info entries are overwritten with
	 * empty lists, so clickReturn then adds no role C entries. In the batch case the cached values
	 * are read and written back unchanged.
	 */
	public void afterBindData(IFormView view, boolean isBatch) {
		String pageId = view.getPageId();
		FormShowParameter formShowParameter = view.getFormShowParameter();
		List<Map<String, Object>> nowReturnData = new ArrayList<>();
		
		List<Long> nowPersonList = new ArrayList<>();
		//判断是否是单人的异动的情况
		if (isBatch) {
			//多人异动
			nowPersonList = getListTypeCache(CACHE_KEY_NOWPERSON, pageId);
			nowReturnData = getNowAllInfoCache(pageId);
		}
		// 现有所有员工人员信息
		putPageCache(pageId, CACHE_KEY_NOWALLINFOS, nowReturnData);
		putPageCache(pageId, CACHE_KEY_NOWPERSON, nowPersonList);
		// 设置对应ID不可见
		Long person = (Long) formShowParameter.getCustomParam("person");
	
		// The label key is the prefix followed directly by the ID, the same shape
		// getSingleAskPanel uses when it adds a repeat label.
		view.setVisible(Boolean.FALSE, new String[] { PREFIX_REPEATASKLBL + person });

		// getListTypeCache returns an empty list when nothing is cached, so with no sent records
		// this loop does nothing.
		List<Long> hasSends = getListTypeCache(CACHE_KEY_HASSEND, pageId);
		
		for (Long hasSend : hasSends) {
			view.setVisible(Boolean.FALSE, new String[] { PREFIX_REPEATASKLBL + hasSend });
		}
		
	}
	
	/**
	 * Supplies runtime control instances for keys the static form does not define: the exact key
	 * IMAGE_HEAD gets a clickable Image wired to the plugin, and checkbox keys get a FieldEdit so
	 * they bind to their model properties. All other keys are left untouched.
	 */
	public void onGetControl(OnGetControlArgs e, IFormView view, IFormPlugin plugin) {

		String key = e.getKey();
		if (HRStringUtils.equals(key, IMAGE_HEAD)) {
			Image image = new Image();
			image.setKey(e.getKey());
			image.setView(view);
			image.addClickListener(plugin);
			e.setControl(image);
		} else if (key.contains(PREFIX_CBOX)) {
			FieldEdit fieldEdit = new FieldEdit();
			fieldEdit.setKey(key);
			fieldEdit.setView(view);
			e.setControl(fieldEdit);
		}

	}
	
	/**
	 * Builds the three dynamic panels and hands each to the client as an id/items map. Order
	 * matters: getHasSendFlex caches the sent list before getSingleAskPanel reads it to mark
	 * repeats, and getAskPersonFlex caches leaders and tutors before the batch filtering below
	 * reads them.
	 */
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e, boolean isAsk, boolean isBatch) {

		// 入参
		FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
		String pageId = formShowParameter.getPageId();

		// 员工人员
		Long employee = (Long) formShowParameter.getCustomParam("employee");
		// 任职经历
		Long assignmentId = (Long) formShowParameter.getCustomParam("assignment");
		// 试用期生效日期
		Date trialStartDate = new Date(Long.parseLong((String) formShowParameter.getCustomParam("trialstartdate")));

		// 已发送记录
		FlexPanelAp hasSendFlex = getHasSendFlex(assignmentId, trialStartDate, pageId);

		String flexName;
		FlexPanelAp panelAp;
		// The sent panel is wrapped in an outer panel whose children become the items of the
		// form's "sendflex" container.
		if (hasSendFlex != null && !hasSendFlex.getItems().isEmpty()) {// 存在已发送记录

			flexName = "sendflex";
			panelAp = new HRFlexPanelAp.Builder(flexName).build();
			panelAp.getItems().add(hasSendFlex);

		} else {
			// 不存在已发送记录
			flexName = "allsendflex";
			// Without a sent panel the sent-related cache entries are reset to empty collections
			// so later readers find empty values rather than stale ones.
			panelAp = new HRFlexPanelAp.Builder(flexName).setHidden(true).build();
			List<Long> hasSendPerson = new ArrayList<>();
			Map<Long, String> hasSendPersonMap = new HashMap<>();
			putPageCache(pageId, CACHE_KEY_HASSEND, hasSendPerson);
			putPageCache(pageId, CACHE_KEY_HASSENDNOTDO, hasSendPerson);
			putPageCache(pageId, CACHE_KEY_HASSENDNOTDOMAP, hasSendPersonMap);
		}

		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("id", flexName);
		// Only the "items" of the generated control are passed, so the container with this id
		// keeps its own properties and just receives new children.
		paramsMap.put("items", panelAp.createControl().get("items"));
		e.getItems().add(paramsMap);

		// 直接上级
		List<Map<String, Object>> superiorList = (List) formShowParameter.getCustomParam("superior");
		// 导师
		List<Map<String, Object>> tutorList = (List) formShowParameter.getCustomParam("tutor");

		// 选择考评和问询人信息
		FlexPanelAp askPersonPanel = getAskPersonFlex(employee, pageId, superiorList, tutorList);
		Map<String, Object> askPersonMap = new HashMap<>();
		askPersonMap.put("id", "askpersonflex");
		askPersonMap.put("items", askPersonPanel.createControl().get("items"));
		e.getItems().add(askPersonMap);

		// 根据这些信息获取到剩余的人员的信息
		List<Map<String, Object>> afterAllInfos = new ArrayList<>();
		// In batch mode the people passed in the NOWALLINFOS custom parameter lose the employee
		// and anyone already shown as a superior or tutor, so nobody appears in two panels. For
		// example persons 5, 7 and 9 with employee 5 and tutor 9 leave only 7 in both caches. In
		// single mode afterAllInfos stays empty and the added panel has no tiles.
		if (isBatch) {
			List<Long> afterNowPersonList = new ArrayList<>();
			// 现有所有
			List<Map<String, Object>> allInfos = (List) formShowParameter.getCustomParam(CACHE_KEY_NOWALLINFOS);
			// 直接上级
			List<Long> leaders = getListTypeCache(CACHE_KEY_LEADER, pageId);
			// 导师
			List<Long> tutors = getListTypeCache(CACHE_KEY_TUTOR, pageId);

			for (Map<String, Object> item : allInfos) {
				// Goes through string concatenation so the "person" value becomes a Long whatever
				// numeric type the map holds.
				Long itemPerson = Long.valueOf(item.get("person") + "");
				if (itemPerson.equals(employee) || leaders.contains(itemPerson) || tutors.contains(itemPerson)) {
					continue;
				} else {
					afterNowPersonList.add(itemPerson);
					afterAllInfos.add(item);
				}
			}
			putPageCache(pageId, CACHE_KEY_NOWPERSON, afterNowPersonList);
			putPageCache(pageId, CACHE_KEY_NOWALLINFOS, afterAllInfos);
		}

		// 已添加的人员信息（除去已选择的考评问询人）
		FlexPanelAp addPanel = getAddFlex(afterAllInfos, pageId, true);

		Map<String, Object> addParamsMap = new HashMap<>();
		addParamsMap.put("id", "addflex");
		addParamsMap.put("items", addPanel.createControl().get("items"));
		e.getItems().add(addParamsMap);

    }
	
	 /**
	  * Builds a list filter that excludes the employee, the direct superiors and the tutors,
	  * limited to records whose source is "HR". Null IDs are dropped first because the leader and
	  * tutor lists can hold nulls when userIdMap had no entry for a person. The self entry must
	  * already be cached, or Long.valueOf fails on the missing value.
	  */
	 public QFilter getPersonFilter(IFormView view){

	    	// 自己
	    	Long self = Long.valueOf(view.getPageCache().get(CACHE_KEY_SELF));
	    	List<Long> userIds = new ArrayList<>();
	    	userIds.add(self);
	    	// 直接上级
	    	List<Long> leaders = getListTypeCache(CACHE_KEY_LEADER, view.getPageId());
	    	userIds.addAll(leaders);
	    	// 导师
	    	List<Long> tutorList = getListTypeCache(CACHE_KEY_TUTOR, view.getPageId());
	    	userIds.addAll(tutorList);
	    	
	    	List<Long> filterList = userIds.stream().filter(item->{
	    		return item !=null;
	    	}).collect(Collectors.toList());
	    	
	    	QFilter filter = new QFilter("id", "not in", filterList) ;
	    	filter.and(new QFilter("source", "=", "HR"));
	    	return filter;
	    }
	 
	 /**
	  * Self, leaders and tutors are included only when their checkbox is ticked, while every
	  * person left in the remaining list is always included with role C. A tutor who is also a
	  * leader gets role A: if ID 42 is both and only the tutor box is ticked, the result holds 42
	  * with role A. The set removes duplicate IDs; results go under "askperson" and "rolemap".
	  */
	 public Map<String, Object> clickReturn(IFormView view, String pageId) {
			
			Map<String, Object> result = new HashMap<>();
			Set<Long> askPersons = new HashSet<>(10);
			Map<Long, String> roleMap = new HashMap<>(16);
			// 自己
			Long self = Long.valueOf(view.getPageCache().get(CACHE_KEY_SELF));
			IDataModel model = view.getModel();
			// The key shape cbox_<id>_D must match the one registered in registDynamicProps and
			// drawn in getSingleAskPanel, e.g. cbox_1001_D for self user 1001.
			Boolean selected = (Boolean) model.getValue(PREFIX_CBOX + "_" + self + "_" + "D");
			if (selected) {
				askPersons.add(self);
				roleMap.put(self, "D");
			}
			// 直接上级
			List<Long> leaders = getListTypeCache(CACHE_KEY_LEADER, pageId);
			for (Long leader : leaders) {
				selected = (Boolean) model.getValue(PREFIX_CBOX + "_" + leader + "_" + "A");
				if (selected) {
					askPersons.add(leader);
					roleMap.put(leader, "A");
				}
			}
			// 导师
			List<Long> tutorList = getListTypeCache(CACHE_KEY_TUTOR, pageId);
			for (Long tutor : tutorList) {
				selected = (Boolean) model.getValue(PREFIX_CBOX + "_" + tutor + "_" + "B");
				if (selected) {
					askPersons.add(tutor);
					if(leaders.contains(tutor)) {
						roleMap.put(tutor, "A");
					}else {
						roleMap.put(tutor, "B");
					}
					
				}
			}
			
			// 剩余人
			List<Long> nowPersonList = getListTypeCache(CACHE_KEY_NOWPERSON, pageId);
			// Role C is written last, so it overrides any A, B or D already set for the same ID.
			for (Long nowPerson : nowPersonList) {
				askPersons.add(nowPerson);
				roleMap.put(nowPerson, "C");
			}
			
			result.put("askperson", askPersons);
			result.put("rolemap", roleMap);
			
			return result;
			
			
		}
	 
	 // 自定义事件【main入参，key，是不是相同问询模板发送 】
		public void customEvent( IFormView view, String key, boolean isSameTemplete) {
			String pageId = view.getPageId();
			// 从头像控件key中取出人员ID
			String[] sources = key.split(IMAGE_HEAD);
			Long person = Long.valueOf(sources[1]);
			List<Map<String, Object>> nowReturnData = getNowAllInfoCache(pageId);
			
			List<Long> nowPersonList = getListTypeCache(CACHE_KEY_NOWPERSON, pageId);
			// remove is called with a Long object, so it removes by value, not by index.
			nowPersonList.remove(person);
			
			for (Map<String, Object> item : nowReturnData) {
				Long itemPerson = Long.valueOf(item.get("person") + "");
				if (person.equals(itemPerson)) {
					// Removing inside the for-each loop is followed at once by break, so iteration
					// never continues after the change; only the first matching entry is dropped.
					nowReturnData.remove(item);
					break;
				}
			}

			putPageCache(pageId, CACHE_KEY_NOWALLINFOS, nowReturnData);
			putPageCache(pageId, CACHE_KEY_NOWPERSON, nowPersonList);
			
			// updateControlMetadata replaces the whole panel under FLEX_ADD with this rebuild, so
			// removed people disappear from the screen.
			FlexPanelAp panelAp = getAddFlex(nowReturnData, pageId, isSameTemplete);
			view.updateControlMetadata(FLEX_ADD, panelAp.createControl());

		}
	 
	 /**
	     * 注册问询人和考评人
	     *
	     * @param newMainType
	     * @param view
	     */
	    public void registDynamicProps( MainEntityType newMainType, IFormView view){
	    	
	        // 员工
	        Long self = (Long) view.getFormShowParameter().getCustomParam("employee");
	        // 员工用户下标
	        Map<Long,Long> userIdMap = JSONObject.parseObject(view.getPageCache().get(CACHE_KEY_USER_MAP),
					new TypeReference<HashMap<Long, Long>>(){});
	        // 员工对应用户
	        Long userId = getUserIdByPersonId(self,userIdMap);
	        // Registers one boolean property per checkbox so the model can hold the values
	        // clickReturn reads; keys must match getSingleAskPanel exactly. The self key uses the
	        // same user-ID lookup, falling back to the employee ID, as getAskPersonFlex, so both
	        // arrive at the same ID. Must run after the user map, leader and tutor caches are
	        // filled.
	        BooleanProp selfProp = getBooleanProp(PREFIX_CBOX + "_" + String.valueOf(userId) + "_" + "D");
	        newMainType.registerSimpleProperty(selfProp);
	        String pageId = view.getPageId();
	        // 直接上级
	        List<Long> leaders = getListTypeCache(CACHE_KEY_LEADER, pageId);
	        for (Long leader : leaders) {
	            BooleanProp booleanProp = getBooleanProp(PREFIX_CBOX + "_" + leader + "_" + "A");
	            newMainType.registerSimpleProperty(booleanProp);
	        }
	        // 导师
	        List<Long> tutors = getListTypeCache(CACHE_KEY_TUTOR, pageId);
	        for (Long tutor : tutors) {
	            BooleanProp booleanProp = getBooleanProp(PREFIX_CBOX + "_" + tutor + "_" + "B");
	            newMainType.registerSimpleProperty(booleanProp);
	        }
	    }
	    
	    /**
	     * The property is marked dbIgnore, so its value lives only in the form model and is not
	     * written to the database; its display name is just the key.
	     */
	    private BooleanProp getBooleanProp(String apKey) {
	        BooleanProp booleanProp = new BooleanProp();
	        booleanProp.setName(apKey);
	        booleanProp.setDisplayName(new LocaleString(apKey));
	        booleanProp.setDbIgnore(true);
	        return booleanProp;
	    }

	 
	 /**
		 * 已发送记录
		 */
		private FlexPanelAp getHasSendFlex(Long assignmentId, Date trialStartDate, String pageId) {

			// Loads the sent records for this assignment and trial start date and lays each
			// distinct person out as avatar plus name. Records without a person are logged and
			// skipped. Every record with status "1020" adds its person to the not-done list and
			// map even if that person was already shown, so that list can hold duplicates while
			// hasSendPerson cannot.
			DynamicObject[] objects = RegAskServiceHelper.queryByAssignment(assignmentId, trialStartDate);

			String askExamPersonFiled = "askperson";
			FlexPanelAp panelAp = new HRFlexPanelAp.Builder("sendflex1").setWrap(true).setDirection("row")
					.setJustifyContent("default").setAlignContent("default").setWidth("100%").setAlignItems("default")
					.setShrink(0).setGrow(0).build();

			List<Long> hasSendPerson = new ArrayList<>();
			// 考评问询人对应的未考评的人
			List<Long> hasSendNotDoPerson = new ArrayList<>();
			Map<Long, String> hasSendNotDoPersonMap = new HashMap<>();
			for (int i = 0; i < objects.length; i++) {
				DynamicObject personObject = objects[i].getDynamicObject(askExamPersonFiled);
				if (personObject == null) {
					logger.error(objects[i].getLong("id") + "该条问询考评问询人考评人不存在系统人员");
					continue;
				}
				Long personId = personObject.getLong("id");
				String personName = personObject.getString("name");
				if (HRStringUtils.equals("1020", objects[i].getString("status"))) {// 处理中记录
					hasSendNotDoPerson.add(personId);
					hasSendNotDoPersonMap.put(personId, personName);
				}

				// 去重
				if (hasSendPerson.contains(personId)) {
					continue;
				}
				hasSendPerson.add(personId);

				String marginRight = "20px";
				// Every eighth tile gets a smaller right margin: with 7 tiles present the next is
				// the 8th and gets 10px, likewise the 16th, so eight fit on one row.
				if ((panelAp.getItems().size() + 1) % 8 == 0) {
					marginRight = "10px";
				}

				FlexPanelAp singlePanel = new HRFlexPanelAp.Builder("hassendflex" + i)
										.setWrap(false)
										.setDirection("column")
										.setJustifyContent("flex-start")
										.setAlignItems("center")
										.setShrink(0)
										.setGrow(0)
										.setMarginBottom("12px")
										.setMarginRight(marginRight)
										.build();

				// Tile, image and name keys use the loop index i rather than a running count, so skipped
				// or duplicate records leave gaps in the numbering while keys stay unique.
				ImageAp imageAp = newHeadImage("hassendimg" + i, personObject.getString("picturefield"), false)
										.build();
				
				LabelAp name = newLable("lblhassend" + i, personName, "80px", "6px");
				singlePanel.getItems().add(imageAp);
				singlePanel.getItems().add(name);

				panelAp.getItems().add(singlePanel);
			}

			List<ControlAp<?>> items = panelAp.getItems();
			String height = "74px";
			// Height covers one row of up to eight tiles and doubles once there are more; a ninth
			// and any later tiles all share the 148px of two rows.
			if (items.size() > 8) {
				height = "148px";
			}
			panelAp.setHeight(new LocaleString(height));

			// These writes happen before getAskPersonFlex runs, which relies on CACHE_KEY_HASSEND
			// to mark repeats.
			putPageCache(pageId, CACHE_KEY_HASSEND, hasSendPerson);
			putPageCache(pageId, CACHE_KEY_HASSENDNOTDO, hasSendNotDoPerson);
			putPageCache(pageId, CACHE_KEY_HASSENDNOTDOMAP, hasSendNotDoPersonMap);

			return panelAp;

		}
		
		/**
		 * 选择考评和问询人信息
		 *
		 * @param employee     员工id
		 * @param pageId       pageid，用于存储已选择信息
		 * @param superiorList
		 * @param tutorList
		 */
		private FlexPanelAp getAskPersonFlex(Long employee, String pageId, List<Map<String, Object>> superiorList,
				List<Map<String, Object>> tutorList) {

			FlexPanelAp panelAp = new HRFlexPanelAp.Builder("askpersonflex").setWrap(true).setDirection("row")
					.setJustifyContent("default").setAlignContent("default").setAlignItems("default").setShrink(1)
					.setGrow(1).build();

			// Collects the employee ID, each superior's "id" and each tutor's "tutor_id" so one
			// query yields the user ID for each; the map is cached for registDynamicProps.
			// Superiors and tutors take the mapped user ID directly, without the fallback used for
			// the employee, so an unmapped one becomes null in the leader or tutor list.
			List<Long> empIdList = new ArrayList<>();
			empIdList.add(employee);
			if (!CollectionUtils.isEmpty(superiorList)) {
				for (Map<String, Object> item : superiorList) {
					empIdList.add((Long) item.get("id"));
				}
			}

			if (!CollectionUtils.isEmpty(tutorList)) {
				for (Map<String, Object> item : tutorList) {
					empIdList.add((Long) item.get("tutor_id"));
				}
			}
			
			// 用户ID缓存key
			Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(empIdList);
			putPageCache(pageId, CACHE_KEY_USER_MAP, userIdMap);
			// 根据员工ID获取用户ID，未获取到默认使用当前员工ID
			Long userId = getUserIdByPersonId(employee,userIdMap);

			// 获取本人信息
			HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_employee");
			// The employee's own name and avatar are read from hrpi_employee, while superiors and
			// tutors take theirs from the passed maps.
			DynamicObject person = personHelper.queryOne("name,headsculpture", employee);

			String selfImage = person.getString("headsculpture");
			String personName = person.getString("name");
			// Tiles are added in a fixed order: the employee with role D, then each superior with
			// A, then each tutor with B.
			FlexPanelAp selfFlex = getSingleAskPanel(userId, selfImage, personName, "D",
					ResManager.loadKDString("员工本人", "RegAskAndExamSingleCommon_0", "hr-hdm-formplugin"), pageId);

			panelAp.getItems().add(selfFlex);

			// 自己
			putPageCache(pageId, CACHE_KEY_SELF, userId);
			if (!CollectionUtils.isEmpty(superiorList)) {
				List<Long> supIdList = Lists.newArrayListWithExpectedSize(superiorList.size());
				for (Map<String, Object> item : superiorList) {
					// id：人员id name：人员名称 headsculpture：头像
					Long superiorId = userIdMap.get((Long) item.get("id"));
					String superiorName = (String) item.get("name");
					String superiorImage = (String) item.get("headsculpture");

					FlexPanelAp supPersonFlex = getSingleAskPanel(superiorId, superiorImage, superiorName, "A",
							ResManager.loadKDString("直接上级", "RegAskAndExamSingleCommon_1", "hr-hdm-formplugin"), pageId);

					panelAp.getItems().add(supPersonFlex);
					supIdList.add(superiorId);
				}
				// 直接上级
				putPageCache(pageId, CACHE_KEY_LEADER, supIdList);
			}
			if (!CollectionUtils.isEmpty(tutorList)) {
				List<Long> tutorIdList = Lists.newArrayListWithExpectedSize(tutorList.size());
				for (Map<String, Object> tutorObject : tutorList) {
					Long tutorId = userIdMap.get((Long) tutorObject.get("tutor_id"));
					tutorIdList.add(tutorId);
					String tutorName =(String)  tutorObject.get("tutor.name");
					String tutorHead = (String) tutorObject.get("tutor.headsculpture");
					FlexPanelAp tutorFlex = getSingleAskPanel(tutorId, tutorHead, tutorName, "B",
							ResManager.loadKDString("导师", "RegAskAndExamSingleCommon_2", "hr-hdm-formplugin"), pageId);
					panelAp.getItems().add(tutorFlex);
				}
				// 导师
				putPageCache(pageId, CACHE_KEY_TUTOR, tutorIdList);
			}

			return panelAp;
		}
		
		/**
		 * 根据员工获取用户
		 *
		 * @param personId
		 * @param userIdMap
		 * @return
		 */
		private Long getUserIdByPersonId(Long personId, Map<Long, Long> userIdMap) {
			// Falls back to the person ID when no user is mapped: with map {5=900}, person 5 gives
			// 900 and person 6 gives 6.
			Long userId = userIdMap.get(personId);
			if (Objects.isNull(userId)) {
				return personId;
			}
			return userId;
		}
		
		/**
		 * Builds one selectable tile: a checkbox keyed cbox_<id>_<role>, then an 80px column with
		 * avatar and name, plus a repeat label when the ID is in the cached sent list. The sent
		 * list must already be cached when this runs.
		 */
		private FlexPanelAp getSingleAskPanel(Long person, String imageKey, String personName, String role,
				String cboxName, String pageId) {
			FlexPanelAp panelAp = new HRFlexPanelAp.Builder("askflex" + person).setWrap(false).setDirection("column")
					.setJustifyContent("flex-start")
					.setShrink(0)
					.setGrow(0)
					.setMarginRight("20px")
					.setBorderRight("30px")
					.build();
			// 选择框
			FieldAp checkBox = customCheckBoxAp("cbox_" + person + "_" + role, cboxName);
			panelAp.getItems().add(checkBox);
			
			FlexPanelAp personFlex = new HRFlexPanelAp.Builder("fleximagename" + person).setShrink(0).setGrow(0)
					.setWidth("80px").setJustifyContent("center").build();
			panelAp.getItems().add(personFlex);
			// 头像
			ImageAp imageAp = newHeadImage("imgask" + person, imageKey, false).build();
			personFlex.getItems().add(imageAp);
			// 姓名
			LabelAp name = new HRLabelAp.Builder("lblask" + person).setName(personName).setMarginTop("4px")
					.setForeColor("#212121").setShrink(0).setGrow(0).setWidth(new LocaleString("80px"))
					.setTextAlign("center").build();
			personFlex.getItems().add(name);

			List<Long> hasSends = getListTypeCache(CACHE_KEY_HASSEND, pageId);
			if (hasSends.contains(person)) {
				LabelAp repeatLbl = buildRepeatLabel(PREFIX_REPEATASKLBL + person);
				personFlex.getItems().add(repeatLbl);
			}

			return panelAp;
		}
				
	 /**
     * 自定义fieldedit
     *
     * @param apKey
     * @param name
     * @return
     */
    private FieldAp customCheckBoxAp(String apKey, String name){
        // The field control and its check box field share one key, so the field binds to the
        // boolean property of that name registered in registDynamicProps. Fire-update is on, so
        // ticking raises a value-change event, and the default value true means every candidate
        // starts ticked.
        FieldAp fieldAp = new FieldAp();
        fieldAp.setName(new LocaleString(name));
        fieldAp.setKey(apKey);
        fieldAp.setFireUpdEvt(true);
        fieldAp.setAutoWrap(false);
        fieldAp.setAutoTextWrap(false);
        fieldAp.setGrow(0);
        fieldAp.setShrink(0);
        fieldAp.setShowTitle(true);
        fieldAp.setHeight(new LocaleString("auto"));
        fieldAp.setWidth(new LocaleString("auto"));


        CheckBoxField checkBoxField = new CheckBoxField();
        checkBoxField.setId(apKey);
        checkBoxField.setKey(apKey);
        // 显示样式-二状态checkbox
        checkBoxField.setShowStyle(2);
        checkBoxField.setDefValue(true);
        checkBoxField.setFieldName(apKey);
        fieldAp.setField(checkBoxField);
        Style style = new Style();
        Margin margin = new Margin();
        String marginLen = "0px";
        margin.setTop("15px");
        margin.setBottom("15px");
        margin.setLeft(marginLen);
        margin.setRight(marginLen);
        style.setMargin(margin);
        fieldAp.setStyle(style);
        return fieldAp;
    }
    
    /**
     * Rebuilds the added-people panel from the info maps in list order, reading "personName",
     * "headsculpture" and "person". A repeat label is shown only when isSameTemplete is true and
     * the person is in the sent list. Each tile's avatar key is headimage<person>, the shape
     * customEvent parses.
     */
    public FlexPanelAp getAddFlex(List<Map<String, Object>> returnData, String pageId, boolean isSameTemplete) {

		FlexPanelAp panelAp = new HRFlexPanelAp.Builder("addflex").setWrap(true).setDirection("row")
				.setJustifyContent("default").setAlignContent("default").setAlignItems("default").setShrink(1)
				.setGrow(1).build();

		int size = returnData.size();

		for (int i = 0; i < size; i++) {
			Map<String, Object> personMap = returnData.get(i);
			String personName = (String) personMap.get("personName");
			String head = (String) personMap.get("headsculpture");
			Object person = personMap.get("person");

			FlexPanelAp flex = getSingleAddPanel(person + "", false, personName, head);

			// 比较相同模板
			List<Long> hasSends = getListTypeCache(CACHE_KEY_HASSEND, pageId);
			if (hasSends.contains(person) && isSameTemplete) {
				LabelAp repeatlbl = buildRepeatLabel("repeatlbl" + person);
				flex.getItems().add(repeatlbl);
			}
			panelAp.getItems().add(flex);
		}

		return panelAp;
	}
    /**
     * Lable_重复发送
     */
    private LabelAp buildRepeatLabel(String key) {
		return new HRLabelAp.Builder(key)
				.setName(ResManager.loadKDString("（重复发送）", "RegAskAndExamSingleCommon_3", "hr-hdm-formplugin"))
				.setMarginTop("2px")
				.setShrink(0)
				.setGrow(0)
				.setForeColor("#999999")
				.setWidth(new LocaleString("80px"))
				.setTextAlign("center")
				.build();
	}
    
    /**
     * isAdd picks between a clickable image under the shared key IMAGE_HEAD and a custom avatar
     * keyed per person; getAddFlex always passes false, so added tiles get the custom avatar.
     */
    private FlexPanelAp getSingleAddPanel(String flexKey, boolean isAdd, String personName, String head) {

		FlexPanelAp singlePanel = new HRFlexPanelAp.Builder("flex" + flexKey)
									.setWrap(false)
									.setDirection("column")
									.setJustifyContent("default")
									.setAlignItems("center")
									.setShrink(0)
									.setGrow(0)
									.setMarginBottom("12px")
									.setMarginRight("8px")
									.build();

		if (isAdd) {
			ImageAp imageAp = newaddImage(IMAGE_HEAD, head, true);
			singlePanel.getItems().add(imageAp);
		} else {
			CustomImageAp imageAp = addHeadImageAp(IMAGE_HEAD + flexKey, head);
			singlePanel.getItems().add(imageAp.getCustomControlAp());
			
		}

		LabelAp name = newLable("lbl" + flexKey, personName, "80px", "4px");
		singlePanel.getItems().add(name);

		return singlePanel;
	}
    
    /**
     * 定制头像控件
     *
     * @param imageId
     * @param imageKey
     * @return
     */
    private CustomImageAp addHeadImageAp(String imageId, String imageKey){
        CustomImageAp imageAp = new CustomImageAp();
        imageAp.setId(imageId);
        imageAp.setKey(imageId);
        imageAp.setWidth(new LocaleString("38px"));
        imageAp.setHeight(new LocaleString("38px"));
        imageAp.setPath(imageKey);
        imageAp.setDelStyle("1");
        return imageAp;
    }
    
    /**
     * 添加base-姓名
     */
    private LabelAp newLable(String flexKey, String personName, String width, String marginTop) {
		return new HRLabelAp.Builder(flexKey).setName(personName).setMarginTop(marginTop)
				.setShrink(0).setGrow(0).setWidth(new LocaleString(width))
				.setTextAlign("center").build();
	}
    
    /**
     * 添加base-头像
     */
    private HRImageAp.Builder newHeadImage(String flexKey, String imageKey, boolean isClick) {
		// Falls back to a built-in default avatar when no image key is given; otherwise the stored
		// key is turned into a full URL. Returns the builder, so callers call build themselves.
		String headsculpture = "/images/pc/emotion/default_person_82_82.png";
		if (StringUtils.isNotEmpty(imageKey)) {
			headsculpture = HRImageUrlUtil.getImageFullUrl(imageKey);
		}
		
		return new HRImageAp.Builder(flexKey)
					.setWidth("40px")
					.setHeight("40px")
					.setImageKey(headsculpture)
					.setGrow(0)
					.setShrink(0)
					.setRadius("50%")
					.setClickable(isClick);
	}
    
    /**
     * Unlike newHeadImage, the image key is used as given, with no default and no URL conversion.
     */
    private ImageAp newaddImage(String flexKey, String imageKey, boolean isClick) {
		return new HRImageAp.Builder(flexKey)
								.setWidth("38px")
								.setHeight("38px")
								.setImageKey(imageKey)
								.setGrow(0)
								.setShrink(0)
								.setRadius("50%")
								.setClickable(isClick)
								.build();
	}
    
    /**
	 * 放入custom缓存
	 * 
	 * @param pageId
	 * @param cacheKey
	 * @param object
	 */
	public void putPageCache(String pageId, String cacheKey, Object object) {
		// Serializes the value to JSON and stores it under the key in the page cache of the given
		// page ID; every reader in this class expects that JSON form. A serialization IOException
		// is logged and rethrown as a KDException with systemError.
		try {
			IPageCache pageCache = new PageCache(pageId);
			pageCache.put(cacheKey, HRJSONUtils.toString(object));
		} catch (IOException e) {
			logger.error(e);
			throw new KDException(e, BosErrorCode.systemError);
		}
	}
	
	/**
	 * 获取List类型缓存内容
	 * @param cacheKey
	 * @param pageId
	 * @return
	 */
	public List<Long> getListTypeCache(String cacheKey, String pageId){
		// A missing or empty entry yields a new empty list rather than null, so callers can loop
		// and call contains without checks; stored values are cast to Long.
		List<Long> list = new ArrayList<>();
		try {
			IPageCache pageCache = new PageCache(pageId);
			String result = pageCache.get(cacheKey);
			if (StringUtils.isNotEmpty(result)) {
				list = HRJSONUtils.cast(result, List.class, Long.class);
			}
		}catch (IOException e) {
			logger.error(e);
			throw new KDException(e, BosErrorCode.systemError);
		}
		return list;
	}
	
	/**
	 * 获取map类型缓存内容
	 * @param cacheKey
	 * @param pageId
	 * @return
	 */
	public Map<Long, String> getMapTypeCache(String cacheKey, String pageId){
		// Unlike getListTypeCache there is no emptiness check, so the raw cached text goes
		// straight to the cast.
		Map<Long, String> result = null;
		try {
			IPageCache pageCache = new PageCache(pageId);
			result = HRJSONUtils.cast(pageCache.get(cacheKey), Map.class, Long.class, String.class);
		} catch (IOException e) {
			logger.error(e);
			throw new KDException(e, BosErrorCode.systemError);
		}
		return result;
	}
	
	/**
	 * Reads the self user ID cached by getAskPersonFlex; Long.valueOf fails if the entry is
	 * absent.
	 */
	public Long getSelfUserId(IFormView view) {
		return Long.valueOf(view.getPageCache().get(CACHE_KEY_SELF));
	}
	
	/**
	 * 获取当前页面的全部信息
	 * @return
	 */
	public List<Map<String, Object>> getNowAllInfoCache(String pageId){
		// Same pattern as getMapTypeCache, with no emptiness guard; customEvent modifies the
		// returned list and writes it back with putPageCache.
		List<Map<String, Object>> list = null;
		try {
			IPageCache pageCache = new PageCache(pageId);
			list = HRJSONUtils.cast(pageCache.get(CACHE_KEY_NOWALLINFOS), List.class);
		} catch (IOException e) {
			logger.error(e);
			throw new KDException(e, BosErrorCode.systemError);
		}
		return list;
	}
	
	
	
}
