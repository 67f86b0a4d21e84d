/*
 * Stand-in host: importing the user's Excel file (.xlsx, read with Apache POI) and exporting a
 * list to one. The file's first sheet: row 1 holds the field keys, a reference as FIELD.PROP
 * (bb_em_tid.empnumber); each later row is a row of data whose start and end index are its Excel
 * row number. A reference resolves among the rows of its field's picker (the field's "f7"), else
 * of its entity's picker query (the entity definition's "f7", else the entity) that the plug-ins' filters of beforeQueryRefBd let through and whose PROP
 * (the first one given for the field) holds the value; it gains their id, boid and the number and
 * name the file did not give, or its row fails.
 *
 *   import FILE   on a form, into the entry of the import operation run last (a form operation of
 *                 type "import", with its "entry" and, for the HR multi-entry import, its
 *                 "plugins"); on a list, a bill per row (the list's "import": "plugins", and the
 *                 "operation" saving them, save if none): afterLoadStartPage, afterInitContext
 *                 (which may turn off the check of rows repeating an earlier row),
 *                 beforeQueryRefBd per reference, the validators (BEFORE first; each may drop
 *                 rows from its list), the bills made (with "changetemplate", filled by the
 *                 personnel-change template where the file is silent; afterConvertDynamicObjects),
 *                 beforeCallOperation and the save
 *   export [template]  on a list: its rows' "export" fields, and a sheet per base-data field of the
 *                 values its plug-ins' beforeQueryRefBd allows, to target/exports/NAME.xlsx;
 *                 template: the import template, no rows and the values its import plug-ins
 *                 allow where no import runs
 *
 * The HR multi-entry import: beforeQueryRefBd per reference, the fields the import operation
 * names "required" (the template's must-input columns), then beforeInitValidator; the
 * validators (those of role BEFORE first) each get all rows and the import log; the rows with an
 * error are dropped, beforeBackFillData, the rest are added to the entry, afterBackFillData. The
 * classic entry import gives the form plug-ins' beforeImportEntry the resolved rows by entry key
 * and the entry's import logger first in its entry data map; the rows left are numbered by the
 * code rule of the entity the entry names in "billnorule", added and counted into the logger's
 * total. Each prints its counts and then SHEET row N: MESSAGE per error.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

public final class Imports {

    static {
        // POI logs through the log4j API: its simple logger (errors only) where no other is set
        if (System.getProperty("log4j.provider") == null) {
            System.setProperty("log4j.provider", "org.apache.logging.log4j.simple.internal.SimpleProvider");
        }
    }

    /** The import operation each form ran last: its key. */
    private static final Map<BaseView, String> STARTED = new WeakHashMap<>();

    private final Runner runner;

    Imports(Runner runner) {
        this.runner = runner;
    }

    void install(Map<String, Runner.Command> commands) {
        commands.put("import", args -> {
            BaseView view = Forms.current();
            Path file = runner.resolve(args[0]);
            if (view instanceof ListView) {
                importList((ListView) view, file);
            } else {
                importEntry(view, file);
            }
        });
        commands.put("export", args -> {
            if (!(Forms.current() instanceof ListView)) {
                throw new IllegalStateException("the current form is not a list");
            }
            export((ListView) Forms.current(), args.length > 0 && "template".equals(args[0]));
        });
    }

    /** An import operation ran on the form: the host asks for the file. */
    public static void start(BaseView view, String operateKey) {
        STARTED.put(view, operateKey);
        Screen.show("import " + spec(view, operateKey).getString("entry") + ": choose a file (import FILE)");
    }

    private static JSONObject spec(BaseView view, String operateKey) {
        return view.getDefinition().getJSONObject("operations").getJSONObject(operateKey);
    }

    /** The user's file: its first sheet's name, its keys and its rows (by Excel row number), each a map of key to cell value. */
    static final class FileSheet {

        String name;

        final List<String> keys = new ArrayList<>();

        final Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
    }

    static FileSheet read(Path file) throws IOException {
        FileSheet result = new FileSheet();
        try (InputStream in = Files.newInputStream(file); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            result.name = sheet.getSheetName();
            Row head = sheet.getRow(0);
            for (int i = 0; head != null && i < head.getLastCellNum(); i++) {
                result.keys.add(new DataFormatter().formatCellValue(head.getCell(i)).trim());
            }
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; row != null && i < result.keys.size(); i++) {
                    Object value = cell(row.getCell(i));
                    if (value != null && !result.keys.get(i).isEmpty()) {
                        values.put(result.keys.get(i), value);
                    }
                }
                if (!values.isEmpty()) {
                    result.rows.put(r + 1, values);
                }
            }
        }
        return result;
    }

    private static Object cell(Cell cell) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double number = cell.getNumericCellValue();
                return number == Math.rint(number) ? (Object) (long) number : (Object) number;
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case STRING:
                String text = cell.getStringCellValue().trim();
                return text.isEmpty() ? null : text;
            default:
                return null;
        }
    }

    /** A row's values as JSON: FIELD.PROP keys become {PROP: value} under FIELD; with importProp, {"importprop": PROP} too. */
    private static JSONObject json(Map<String, Object> values, boolean importProp) {
        JSONObject json = new JSONObject(true);
        values.forEach((key, value) -> {
            int dot = key.indexOf('.');
            if (dot < 0) {
                json.put(key, value);
                return;
            }
            JSONObject reference = json.getJSONObject(key.substring(0, dot)) == null ? new JSONObject(true) : json.getJSONObject(key.substring(0, dot));
            if (importProp && !reference.containsKey("importprop")) {
                reference.put("importprop", key.substring(dot + 1));
            }
            reference.put(key.substring(dot + 1), value);
            json.put(key.substring(0, dot), reference);
        });
        return json;
    }

    /** The base-data fields that the file's keys refer through (FIELD.PROP) and the type has, with their PROP. */
    private static Map<String, String> references(FileSheet sheet, DynamicObjectType type) {
        Map<String, String> references = new LinkedHashMap<>();
        for (String key : sheet.keys) {
            int dot = key.indexOf('.');
            if (dot > 0 && type.getProperty(key.substring(0, dot)) instanceof DynamicComplexProperty) {
                references.putIfAbsent(key.substring(0, dot), key.substring(dot + 1));
            }
        }
        return references;
    }

    /** The entity a base-data field's references are looked up in: the field's picker ("f7"), else its entity's picker query, else the entity. */
    private static String baseData(DynamicObjectType type, String field) {
        String own = Metadata.exists(type.getName()) ? Metadata.field(type.getName(), field).getString("f7") : null;
        if (own != null) {
            return own;
        }
        String entity = ((DynamicComplexProperty) type.getProperty(field)).getComplexTypeName();
        String f7 = Metadata.exists(entity) ? Metadata.definition(entity).getString("f7") : null;
        return f7 == null ? entity : f7;
    }

    /** The rows of a base data or of the picker query over it. */
    private static List<DynamicObject> rows(String baseDataName, QFilter[] filters) {
        return Store.get().query(Metadata.exists(baseDataName) ? Forms.entityType(Metadata.definition(baseDataName)).getName() : baseDataName, filters);
    }

    /** Resolves a row's reference among the candidates; the message of its failure, or null. */
    private static String resolve(JSONObject row, String field, String prop, List<DynamicObject> candidates, String caption) {
        JSONObject reference = row.getJSONObject(field);
        Object value = reference == null ? null : reference.get(prop);
        if (value == null) {
            return null;
        }
        for (DynamicObject candidate : candidates) {
            if (candidate.containsProperty(prop) && Values.text(value).equals(Values.text(candidate.get(prop)))) {
                reference.put("id", candidate.getPkValue());
                for (String name : new String[] {"number", "name"}) {
                    if (candidate.containsProperty(name) && !reference.containsKey(name)) {
                        reference.put(name, Values.text(candidate.get(name)));
                    }
                }
                reference.put("boid", candidate.containsProperty("boid") ? candidate.getLong("boid") : candidate.getPkValue());
                return null;
            }
        }
        return String.format("“%s”的值“%s”不存在或不可用。", caption, Values.text(value));
    }

    private static String caption(JSONObject fields, String field) {
        Object spec = fields == null ? null : fields.get(field);
        String name = spec instanceof JSONObject ? ((JSONObject) spec).getString("name") : null;
        return name == null ? field : name;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> plugins(JSONArray classes) {
        List<T> plugins = new ArrayList<>();
        for (int i = 0; classes != null && i < classes.size(); i++) {
            try {
                plugins.add((T) Class.forName(classes.getString(i)).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create import plug-in " + classes.getString(i), e);
            }
        }
        return plugins;
    }

    private void importEntry(BaseView view, Path file) throws IOException {
        String operateKey = STARTED.remove(view);
        if (operateKey == null) {
            throw new IllegalStateException("no import was started on " + view.getFormShowParameter().getFormId());
        }
        JSONObject spec = spec(view, operateKey);
        String entry = spec.getString("entry");
        DynamicObjectType rowType = ((DynamicCollectionProperty) view.property(entry)).getItemType();
        // the captions of the entry's fields: its own, and those of the bill its rows are
        JSONObject entrySpec = Metadata.field(view.getEntityId(), entry);
        JSONObject fields = new JSONObject();
        if (entrySpec.getString("bill") != null) {
            fields.putAll(Metadata.definition(entrySpec.getString("bill")).getJSONObject("fields"));
        }
        if (entrySpec.getJSONObject("fields") != null) {
            fields.putAll(entrySpec.getJSONObject("fields"));
        }
        FileSheet sheet = read(file);
        if (spec.containsKey("plugins")) {
            importEntryHr(view, entry, rowType, fields, sheet, plugins(spec.getJSONArray("plugins")), spec.getJSONArray("required"));
        } else {
            importEntryClassic(view, entry, rowType, fields, sheet);
        }
        view.updateView(entry);
    }

    private void importEntryHr(BaseView view, String entry, DynamicObjectType rowType, JSONObject fields, FileSheet sheet,
        List<HREntryImportPlugin> plugins, JSONArray required) {
        List<EntryImptBillData> rows = new ArrayList<>();
        sheet.rows.forEach((index, values) -> {
            JSONObject data = new JSONObject(true);
            data.put(entry, json(values, false));
            rows.add(new EntryImptBillData(data, sheet.name, index, index));
        });
        ImportLog log = new ImportLog();
        references(sheet, rowType).forEach((field, prop) -> {
            kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs args =
                new kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs(field, baseData(rowType, field), entry, rows, new QFilter[0]);
            plugins.forEach(plugin -> plugin.beforeQueryRefBd(args));
            List<DynamicObject> candidates = rows(args.getBaseDataName(), args.getFilters());
            for (EntryImptBillData row : rows) {
                String error = resolve(row.getData().getJSONObject(entry), field, prop, candidates, caption(fields, field));
                if (error != null) {
                    log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), error);
                }
            }
        });
        for (int i = 0; required != null && i < required.size(); i++) {
            String field = required.getString(i);
            for (EntryImptBillData row : rows) {
                if (row.getData().getJSONObject(entry).get(field) == null) {
                    log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), String.format("“%s”为必填项。", caption(fields, field)));
                }
            }
        }
        BeforeInitValidatorEventArgs init = new BeforeInitValidatorEventArgs(view.getModel());
        plugins.forEach(plugin -> plugin.beforeInitValidator(init));
        List<AbstractEntryValidateHandler> validators = new ArrayList<>(init.getValidators());
        validators.sort(Comparator.comparing(validator -> validator.setValidatorRole() != ValidatorOrderEnum.BEFORE));
        validators.forEach(validator -> validator.validate(rows, log));
        Map<Integer, ImportRowErrorLog> errors = log.getRowErrors().getOrDefault(sheet.name, new HashMap<>());
        List<EntryImptBillData> passed = new ArrayList<>();
        rows.forEach(row -> {
            if (!errors.containsKey(row.getStartIndex())) {
                passed.add(row);
            }
        });
        plugins.forEach(plugin -> plugin.beforeBackFillData(new BeforeBackFillDataEventArgs(passed)));
        List<JSONObject> added = new ArrayList<>();
        passed.forEach(row -> added.add(row.getData().getJSONObject(entry)));
        append(view, entry, rowType, added);
        AfterBackFillDataEventArgs after = new AfterBackFillDataEventArgs(view);
        plugins.forEach(plugin -> plugin.afterBackFillData(after));
        Screen.show("import " + sheet.name + " into " + entry + ": " + rows.size() + " rows, " + passed.size() + " added, "
            + (rows.size() - passed.size()) + " failed");
        new TreeMap<>(errors).forEach((index, error) ->
            error.getMessages().forEach(message -> Screen.show(sheet.name + " row " + index + ": " + message)));
    }

    private void importEntryClassic(BaseView view, String entry, DynamicObjectType rowType, JSONObject fields, FileSheet sheet) {
        ImportLogger logger = new ImportLogger();
        List<ImportEntryData> rows = new ArrayList<>();
        Map<String, String> references = references(sheet, rowType);
        Map<String, List<DynamicObject>> candidates = new HashMap<>();
        references.keySet().forEach(field -> candidates.put(field, rows(baseData(rowType, field), new QFilter[0])));
        sheet.rows.forEach((index, values) -> {
            JSONObject data = json(values, true);
            boolean failed = false;
            for (Map.Entry<String, String> reference : references.entrySet()) {
                String error = resolve(data, reference.getKey(), reference.getValue(), candidates.get(reference.getKey()),
                    caption(fields, reference.getKey()));
                if (error != null) {
                    logger.log(index, error);
                    failed = true;
                }
            }
            if (failed) {
                logger.fail();
                logger.setTotal(logger.getTotal() + 1);
            } else {
                rows.add(new ImportEntryData(data, index, index));
            }
        });
        Map<String, List<ImportEntryData>> source = new LinkedHashMap<>();
        source.put(entry, rows);
        Map<String, List<Object>> entryDataMap = new HashMap<>();
        entryDataMap.put(entry, new ArrayList<>(List.of(logger)));
        BeforeImportEntryEventArgs args = new BeforeImportEntryEventArgs(source, entryDataMap);
        view.fire(plugin -> plugin.beforeImportEntry(args));
        List<JSONObject> added = new ArrayList<>();
        source.get(entry).forEach(row -> added.add(row.getData()));
        // the rows are numbered by the code rule of the entity the entry names ("billnorule"), as the employee lookup numbers its rows
        String billNoRule = Metadata.field(view.getEntityId(), entry).getString("billnorule");
        added.stream().filter(row -> billNoRule != null && (row.getString("billno") == null || row.getString("billno").isEmpty())).forEach(row -> {
            row.put("billno", CodeRules.next(billNoRule));
            row.put("ebillno", row.getString("billno"));
        });
        append(view, entry, rowType, added);
        logger.setTotal(logger.getTotal() + added.size());
        Screen.show("import " + sheet.name + " into " + entry + ": " + sheet.rows.size() + " rows, " + added.size() + " added, "
            + logger.getFailed() + " failed, total " + logger.getTotal());
        new TreeMap<>(logger.getMessages()).forEach((index, messages) ->
            messages.forEach(message -> Screen.show(sheet.name + " row " + index + ": " + message)));
    }

    /** Adds a row to the entry for each row's values the entry has (a reference by its id), as data set up: no change events. */
    private static void append(BaseView view, String entry, DynamicObjectType rowType, List<JSONObject> rows) {
        TableValueSetter values = new TableValueSetter();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.get(i);
            for (String key : row.keySet()) {
                IDataEntityProperty property = rowType.getProperty(key);
                Object value = row.get(key);
                if (property == null || "id".equals(key) || value == null) {
                    continue;
                }
                values.set(key, value instanceof JSONObject ? ((JSONObject) value).get("id") : value, i);
            }
        }
        view.getModel().beginInit();
        try {
            view.getModel().batchCreateNewEntryRow(entry, values);
        } finally {
            view.getModel().endInit();
        }
        if (!rows.isEmpty()) {
            view.getModel().setDataChanged(true);
        }
    }

    private void importList(ListView list, Path file) throws IOException {
        JSONObject spec = list.getDefinition().getJSONObject("import");
        if (spec == null) {
            throw new IllegalStateException("the list of " + list.getBillFormId() + " has no import");
        }
        List<HRImportPlugin> plugins = plugins(spec.getJSONArray("plugins"));
        String entity = list.getBillFormId();
        AfterLoadStartPageEventArgs startPage = new AfterLoadStartPageEventArgs(entity);
        plugins.forEach(plugin -> plugin.afterLoadStartPage(startPage));
        if (!entity.equals(startPage.getFormId())) {
            Screen.show("import from " + startPage.getFormId());
        }
        AfterInitContextArgs context = new AfterInitContextArgs();
        plugins.forEach(plugin -> plugin.afterInitContext(context));
        DynamicObjectType type = list.getModel().getDataEntityType();
        JSONObject fields = Metadata.definition(entity).getJSONObject("fields");
        FileSheet sheet = read(file);
        List<ImportBillData> rows = new ArrayList<>();
        sheet.rows.forEach((index, values) -> {
            JSONObject data = new JSONObject(true);
            data.put(entity, json(values, false));
            rows.add(new ImportBillData(data, entity, sheet.name, index, index));
        });
        ImportLog log = new ImportLog();
        if (!context.isDisableRepeatDataValidator()) {
            // the host's own check: a row repeating an earlier row of the file
            Map<Map<String, Object>, Integer> seen = new HashMap<>();
            sheet.rows.forEach((index, values) -> {
                Integer first = seen.putIfAbsent(values, index);
                if (first != null) {
                    log.writeRowLog(sheet.name, index, index, String.format("数据与第%s行重复。", first));
                }
            });
        }
        references(sheet, type).forEach((field, prop) -> {
            kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs args =
                new kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs(field, baseData(type, field), true, new QFilter[0], rows);
            plugins.forEach(plugin -> plugin.beforeQueryRefBd(args));
            List<DynamicObject> candidates = rows(args.getBaseDataName(), args.getFilters());
            for (ImportBillData row : rows) {
                String error = resolve(row.getData().getJSONObject(entity), field, prop, candidates, caption(fields, field));
                if (error != null) {
                    log.writeRowLog(sheet.name, row.getStartIndex(), row.getEndIndex(), error);
                }
            }
        });
        kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs init = new kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs();
        plugins.forEach(plugin -> plugin.beforeInitValidator(init));
        List<AbstractValidateHandler> validators = new ArrayList<>(init.getValidators());
        validators.sort(Comparator.comparing(validator -> validator.setValidatorRole() != ValidatorOrderEnum.BEFORE));
        // a validator may drop rows from the list it is given: they are not imported
        List<ImportBillData> kept = new ArrayList<>(rows);
        validators.forEach(validator -> validator.validate(kept, log));
        Map<Integer, ImportRowErrorLog> errors = log.getRowErrors().getOrDefault(sheet.name, new HashMap<>());
        Map<Object, Integer> billRows = new LinkedHashMap<>();
        List<ImportBillData> passed = new ArrayList<>();
        List<DynamicObject> bills = new ArrayList<>();
        for (ImportBillData row : kept) {
            if (errors.containsKey(row.getStartIndex())) {
                continue;
            }
            DynamicObject bill = new DynamicObject(type, Store.get().nextId());
            row.getData().getJSONObject(entity).forEach((key, value) -> {
                if (type.getProperty(key) != null && !"id".equals(key)) {
                    bill.set(key, value instanceof JSONObject ? ((JSONObject) value).get("id") : value);
                }
            });
            Forms.fillAuto(bill, "creator", "createtime");
            if (spec.getBooleanValue("changetemplate")) {
                // a personnel-change bill: the change template fills the employee's current records the file did not give
                PerChgBillTplLoadUtils.convertDynamicObjects(new DynamicObject[] {bill}, row.getData().getJSONObject(entity).keySet());
            }
            passed.add(row);
            bills.add(bill);
            billRows.put(bill.getPkValue(), row.getStartIndex());
        }
        Map<String, DynamicObject[]> converted = new LinkedHashMap<>();
        converted.put(entity, bills.toArray(new DynamicObject[0]));
        plugins.forEach(plugin -> plugin.afterConvertDynamicObjects(new AfterConvertDynamicObjectsEventArgs(converted)));
        Map<String, OperateOption> options = new LinkedHashMap<>();
        options.put(entity, OperateOption.create());
        plugins.forEach(plugin -> plugin.beforeCallOperation(new BeforeCallOperationEventArgs(options, passed, converted.get(entity))));
        String operation = spec.getString("operation") == null ? "save" : spec.getString("operation");
        int saved = 0;
        if (!bills.isEmpty()) {
            kd.bos.entity.operate.result.OperationResult result = new kd.bos.service.operation.OperationServiceImpl()
                .localInvokeOperation(operation, converted.get(entity), options.get(entity));
            result.getAllErrorOrValidateInfo().forEach(error ->
                log.writeRowLog(sheet.name, billRows.get(error.getPkValue()), billRows.get(error.getPkValue()), error.getMessage()));
            saved = result.getSuccessPkIds().size();
        }
        Screen.show("import " + sheet.name + " into " + entity + ": " + rows.size() + " rows, " + saved + " saved, "
            + (rows.size() - saved) + " failed");
        new TreeMap<>(log.getRowErrors().getOrDefault(sheet.name, new HashMap<>())).forEach((index, error) ->
            error.getMessages().forEach(message -> Screen.show(sheet.name + " row " + index + ": " + message)));
        list.refresh();
    }

    private void export(ListView list, boolean template) throws IOException {
        JSONObject spec = list.getDefinition().getJSONObject("export");
        if (spec == null || template && list.getDefinition().getJSONObject("import") == null) {
            throw new IllegalStateException("the list of " + list.getBillFormId() + " has no " + (template ? "import" : "export"));
        }
        List<HRExportPlugin> plugins = plugins(spec.getJSONArray("plugins"));
        // the import template: no rows, and the values the import plug-ins allow where no import runs
        List<HRImportPlugin> importPlugins = template ? plugins(list.getDefinition().getJSONObject("import").getJSONArray("plugins")) : new ArrayList<>();
        List<String> keys = spec.getJSONArray("fields").toJavaList(String.class);
        DynamicObjectType type = list.getModel().getDataEntityType();
        String name = Metadata.definition(list.getBillFormId()).getString("name");
        Path directory = Paths.get(System.getProperty("standin.exports", "target/exports"));
        Files.createDirectories(directory);
        Path file = directory.resolve((name == null ? list.getBillFormId() : name) + ".xlsx");
        // the rows read for the export (a query list's as it shows them, else the stored bills), which the list's plug-ins may fill
        List<DynamicObject> read = new ArrayList<>();
        for (DynamicObject row : list.getRows()) {
            read.add("query".equals(Metadata.definition(list.getBillFormId()).getString("kind")) ? row : Store.get().load(list.getEntityId(), row.getPkValue()));
        }
        AfterQueryOfExportEvent queried = new AfterQueryOfExportEvent(list, read.toArray(new DynamicObject[0]));
        list.fireList(plugin -> plugin.afterQueryOfExport(queried));
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = workbook.createSheet(name == null ? list.getBillFormId() : name);
            writeRow(sheet, 0, keys);
            int count = 0;
            for (DynamicObject bill : template ? new DynamicObject[0] : queried.getQueryValues()) {
                List<Object> cells = new ArrayList<>();
                keys.forEach(key -> cells.add(bill == null || key.indexOf('.') < 0 && !bill.containsProperty(key) ? null : bill.get(key)));
                writeRow(sheet, ++count, cells);
            }
            StringBuilder shown = new StringBuilder("export " + list.getBillFormId() + ": " + count + " rows");
            for (String key : keys) {
                String field = key.split("\\.")[0];
                if (!(type.getProperty(field) instanceof DynamicComplexProperty) || type.getProperty(field) instanceof MulBasedataProp
                    || workbook.getSheet(field) != null) {
                    continue;
                }
                kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs args =
                    new kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs(field, baseData(type, field), new QFilter[0]);
                kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs lookup = template
                    ? new kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs(field, baseData(type, field), false, new QFilter[0]) : args;
                if (template) {
                    importPlugins.forEach(plugin -> plugin.beforeQueryRefBd(lookup));
                } else {
                    plugins.forEach(plugin -> plugin.beforeQueryRefBd(args));
                }
                Sheet values = workbook.createSheet(field);
                writeRow(values, 0, List.of("id", "number", "name"));
                int index = 0;
                for (DynamicObject value : rows(lookup.getBaseDataName(), lookup.getFilters())) {
                    writeRow(values, ++index, List.of(value.getPkValue(), value.containsProperty("number") ? value.get("number") : "",
                        value.containsProperty("name") ? value.get("name") : ""));
                }
                shown.append("; ").append(field).append(": ").append(index).append(" values");
            }
            workbook.write(out);
            Screen.show(shown.toString());
        }
        // the list's plug-ins may name the file downloaded
        ExportFileEvent exported = new ExportFileEvent(list, file.getFileName().toString());
        list.fireList(plugin -> plugin.afterExportFile(exported));
        if (!exported.getFileName().equals(file.getFileName().toString())) {
            file = Files.move(file, directory.resolve(exported.getFileName() + ".xlsx"), StandardCopyOption.REPLACE_EXISTING);
        }
        Screen.show("download " + file);
    }

    private static void writeRow(Sheet sheet, int index, List<?> cells) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < cells.size(); i++) {
            Object value = cells.get(i);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            if (value instanceof Number) {
                row.createCell(i).setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Date) {
                row.createCell(i).setCellValue(Values.text(value));
            } else {
                row.createCell(i).setCellValue(value == null ? "" : Values.text(value));
            }
        }
    }
}
