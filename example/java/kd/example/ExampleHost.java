/*
 * Example host: plays the platform's part for the plug-ins and no more. It seeds the in-memory
 * store from a data file, then runs a steps file of user actions, one a line, and prints after
 * each step what the page shows.
 *
 *   data file:  {"entity": [rows...], ..., "$context": {"user": 1, "org": 100},
 *                "$pageCache": {"pageId": {"key": "value"}}}
 *   steps:      open <formId> [pageId=<id>] [parent=<pageId>] [pkId=<id>] [<param>=<value> ...]
 *               set <field> <value> [row]      click <control>      op <operationKey>
 *               confirm <Yes|No|Cancel|OK>     pick <pk> [<pk> ...]  f7 <field> [row]
 *               close      user <id>           cache <pageId> <key>      # comment
 *               delete <entry> <row>            store <entity>
 *               copy <field> <value> <row> [<row> ...]   (values set on several grid rows at once)
 *               select <entry> <row> [<row> ...]         link <field> <row>   (hyperlink cell click)
 *               row <entry> <index>                      (prints the row's values)
 * pkId opens the stored bill with that id. Each user action (set, click, op, confirm, pick, f7, close,
 * delete, copy, link) gets a new plug-in object, as on the platform. After each step the client call backs the page asked for are fired.
 * "$pageCache" entries may name the form of their page under "$formId".
 * Values are read as JSON where they parse (numbers, true, [1,2]), else as text.
 */
package kd.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.MemoryDB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;

public class ExampleHost {
    /** The steps that are user actions: the platform serves each with new plug-in objects. */
    private static final Set<String> ACTIONS = Set.of("set", "click", "op", "confirm", "pick", "f7", "close",
        "delete", "copy", "link");
    private final Map<String, FormView> pages = new HashMap<>();
    private final Deque<FormView> open = new ArrayDeque<>();
    private int pageCount;

    public ExampleHost(JSONObject data) {
        JSONObject rows = (JSONObject)data.clone();
        JSONObject context = (JSONObject)rows.remove("$context");
        JSONObject pageCaches = (JSONObject)rows.remove("$pageCache");
        MemoryDB.seed(rows);
        PageCache.clearAll();
        if (context != null) {
            RequestContext.get().setCurrUserId(context.getLongValue("user"));
            RequestContext.get().setOrgId(context.getLongValue("org"));
        }
        if (pageCaches != null) {
            for (String pageId : pageCaches.keySet()) {
                JSONObject cache = pageCaches.getJSONObject(pageId);
                Object formId = cache.remove("$formId");
                FormView page = bareView(formId == null ? "parent" : formId.toString(), pageId, null);
                cache.keySet().forEach(key -> page.getPageCache().put(key, cache.getString(key)));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(JSON.parseObject(Files.readString(Path.of(args[0]))));
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                for (String shown : host.step(line)) {
                    System.out.println("  " + shown);
                }
            } catch (KDException e) {
                System.out.println("  error " + e.getMessage());
            }
        }
    }

    /** Runs one step line and returns what the current page shows after it. */
    public List<String> step(String line) {
        String[] words = line.trim().split("\\s+");
        FormView view = open.peek();
        if (ACTIONS.contains(words[0])) {
            renewPlugins(view);
        }
        switch (words[0]) {
            case "open":
                view = open(words);
                break;
            case "set":
                set(view, words[1], value(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0);
                break;
            case "click":
                click(view, words[1]);
                break;
            case "op":
                view.invokeOperation(words[1]);
                break;
            case "confirm":
                view.answerConfirm(MessageBoxResult.valueOf(words[1]));
                break;
            case "pick":
                pick(view, words);
                break;
            case "f7":
                f7(view, words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                break;
            case "close":
                view.close();
                break;
            case "cache":
                return List.of("cache " + words[1] + " " + words[2] + "=" + new PageCache(words[1]).get(words[2]));
            case "delete":
                view.getModel().deleteEntryRow(words[1], Integer.parseInt(words[2]));
                break;
            case "store":
                return MemoryDB.rows(words[1]).stream().map(row -> "store " + words[1] + " " + row).collect(Collectors.toList());
            case "user":
                RequestContext.get().setCurrUserId(Long.parseLong(words[1]));
                return List.of("user " + words[1]);
            case "copy":
                copy(view, words);
                break;
            case "select":
                int[] selected = Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray();
                ((EntryGrid)view.getControl(words[1])).selectRows(selected, selected.length == 0 ? -1 : selected[0]);
                break;
            case "link":
                EntryGrid linked = gridOf(view, words[1]);
                HyperLinkClickEvent click = new HyperLinkClickEvent(linked, words[1], Integer.parseInt(words[2]));
                linked.getHyperClickListeners().forEach(listener -> listener.hyperLinkClick(click));
                break;
            case "row":
                view.log(row(view, words[1], Integer.parseInt(words[2])));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        for (List<String> names = view.takeClientCallBacks(); !names.isEmpty(); names = view.takeClientCallBacks()) {
            for (String name : names) {
                ClientCallBackEvent callBack = new ClientCallBackEvent(view, name);
                view.getPlugins().forEach(plugin -> plugin.clientCallBack(callBack));
            }
        }
        if (view.isClosed()) {
            open.remove(view);
        }
        return view.takeLog();
    }

    public FormView current() {
        return open.peek();
    }

    private FormView open(String[] words) {
        Map<String, String> options = new HashMap<>();
        FormShowParameter parameter = new FormShowParameter();
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            if ("pkId".equals(pair[0])) {
                BillShowParameter bill = new BillShowParameter();
                bill.setPkId(value(pair[1]));
                parameter.getCustomParams().forEach(bill::setCustomParam);
                parameter = bill;
            } else if ("pageId".equals(pair[0]) || "parent".equals(pair[0])) {
                options.put(pair[0], pair[1]);
            } else {
                parameter.setCustomParam(pair[0], value(pair[1]));
            }
        }
        return open(words[1], parameter, options.get("pageId"), options.get("parent"));
    }

    /** Opens a form as the platform does: its plug-in gets the load events in their order. */
    public FormView open(String formId, FormShowParameter parameter, String pageId, String parentPageId) {
        EntityMetadata meta = (EntityMetadata)MetadataDao.readRuntimeMeta(
            MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        parameter.setFormId(formId);
        parameter.setPageId(pageId != null ? pageId : formId + "-" + (++pageCount));
        FormView parent = parentPageId == null ? null
            : pages.containsKey(parentPageId) ? pages.get(parentPageId) : bareView("parent", parentPageId, null);
        parameter.setParentPageId(parentPageId);
        FormView view = new FormView(parameter, parent);
        pages.put(parameter.getPageId(), view);
        JSONArray controls = meta.getControls();
        for (int i = 0; i < controls.size(); i++) {
            JSONObject control = controls.getJSONObject(i);
            view.defineControl(control.getString("key"), control.getString("type"), control.getString("parent"));
        }
        AbstractFormPlugin plugin = newPlugin(meta.getPlugin());
        plugin.setView(view);
        view.getPlugins().add(plugin);
        FormDataModel model = new FormDataModel(EntityMetadataCache.getDataEntityType(formId), view.getPlugins());
        view.setModel(model);
        plugin.preOpenForm(new PreOpenFormEventArgs(parameter));
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        plugin.loadCustomControlMetas(metas);
        metas.getItems().forEach(item -> view.log("control meta " + item.get("id")));
        plugin.initialize();
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(model.getDataEntityType());
        plugin.getEntityType(typeArgs);
        if (typeArgs.getNewEntityType() != null) {
            model.setDataEntityType(typeArgs.getNewEntityType());
        }
        plugin.registerListener(new EventObject(view));
        if (parameter instanceof BillShowParameter) {
            // a stored bill, read with the model's (possibly extended) type; if none is found the new one stays
            DynamicObject stored = MemoryDB.load(model.getDataEntityType(), ((BillShowParameter)parameter).getPkId());
            if (stored != null) {
                model.setDataEntity(stored);
            }
        } else {
            BizDataEventArgs dataArgs = new BizDataEventArgs(view);
            plugin.createNewData(dataArgs);
            if (dataArgs.getDataEntity() != null) {
                model.setDataEntity((DynamicObject)dataArgs.getDataEntity());
            }
            model.beginInit();
            plugin.afterCreateNewData(new EventObject(view));
            model.endInit();
        }
        plugin.beforeBindData(new EventObject(view));
        view.bindData();
        plugin.afterBindData(new EventObject(view));
        model.acceptChanges();
        open.push(view);
        view.log("opened " + parameter.getPageId() + " " + parameter);
        return view;
    }

    /**
     * The platform keeps no plug-in object between user actions: each action gets new ones of the
     * page's plug-in classes, with initialize and registerListener called before the event. The
     * model, page cache and control states stay with the page.
     */
    private static void renewPlugins(FormView view) {
        List<AbstractFormPlugin> next = new ArrayList<>();
        view.getPlugins().forEach(old -> next.add(newPlugin(old.getClass().getName())));
        view.replacePlugins(next);
        next.forEach(plugin -> plugin.setView(view));
        next.forEach(AbstractFormPlugin::initialize);
        next.forEach(plugin -> plugin.registerListener(new EventObject(view)));
    }

    private static AbstractFormPlugin newPlugin(String className) {
        try {
            return (AbstractFormPlugin)Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plug-in " + className, e);
        }
    }

    private FormView bareView(String formId, String pageId, FormView parent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPageId(pageId);
        FormView view = new FormView(parameter, parent);
        pages.put(pageId, view);
        return view;
    }

    private static void click(FormView view, String key) {
        if (view.getPageCache().get("$click:" + key) != null) {
            EventObject event = new EventObject(view.getControl(key));
            view.getPlugins().forEach(plugin -> plugin.click(event));
        }
    }

    /** The user picks rows in the list the plug-in showed last; the list closes with them. */
    /** Sets a value as typed in: a basedata value must pass the filters the plug-ins give (beforeSetItemValue). */
    private static void set(FormView view, String field, Object value, int row) {
        IDataEntityProperty prop = view.getModel().getDataEntityType().findProperty(field);
        if (prop instanceof BasedataProp && !(prop instanceof MulBasedataProp) && value != null) {
            DynamicObject target = view.getModel().getDataEntityType().getProperty(field) != null
                ? view.getModel().getDataEntity() : view.getModel().getEntryRowEntity(entryOf(view, field), row);
            BeforeSetItemValueEventArgs args = new BeforeSetItemValueEventArgs(prop, target);
            view.getPlugins().forEach(plugin -> plugin.beforeSetItemValue(args));
            if (!args.getQFilters().isEmpty()) {
                view.log("value filters " + field + " " + args.getQFilters());
                QFilter[] filters = args.getQFilters().toArray(new QFilter[0]);
                if (MemoryDB.query(((BasedataProp)prop).getBaseEntityId(), filters).stream()
                    .noneMatch(o -> String.valueOf(o.getPkValue()).equals(String.valueOf(value)))) {
                    view.log("value " + field + " " + value + " not found");
                    return;
                }
            }
        }
        view.getModel().setValue(field, value, row);
    }

    /** The key of the entry that holds the field, or null. */
    private static String entryOf(FormView view, String field) {
        for (IDataEntityProperty p : view.getModel().getDataEntityType().getProperties()) {
            if (p instanceof EntryProp && ((EntryProp)p).getItemType().getProperty(field) != null) {
                return p.getName();
            }
        }
        return null;
    }

    private static void pick(FormView view, String[] words) {
        FormShowParameter list = view.getLastShown();
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (int i = 1; i < words.length; i++) {
            Object pk = value(words[i]);
            rows.add(new ListSelectedRow(pk instanceof Integer ? Long.valueOf((Integer)pk) : pk));
        }
        view.currentPlugin(list.getCloseCallBack().getPlugin())
            .closedCallBack(new ClosedCallBackEvent(view, list.getCloseCallBack().getActionId(), rows));
    }

    /** Opens a basedata field's F7 list: the listeners set its filters; prints them and the rows they let through. */
    private static void f7(FormView view, String field, int row) {
        BasedataEdit edit = view.getControl(field);
        BasedataProp prop = (BasedataProp)view.getModel().getDataEntityType().findProperty(field);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(prop.getBaseEntityId());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, prop, list, row);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            view.log("f7 " + field + " cancelled");
            return;
        }
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        filters.addAll(event.getCustomQFilters());
        view.log("f7 " + field + " filters " + filters);
        view.log("f7 " + field + " rows " + MemoryDB.query(prop.getBaseEntityId(), filters.toArray(new QFilter[0]))
            .stream().map(o -> String.valueOf(o.getPkValue())).collect(Collectors.joining(",")));
    }

    /** Values set on several grid rows at once: the grid's listeners first, then what they left is set on the model. */
    private static void copy(FormView view, String[] words) {
        List<Tuple<Integer, Object>> cells = new ArrayList<>();
        for (int i = 3; i < words.length; i++) {
            cells.add(new Tuple<>(Integer.parseInt(words[i]), value(words[2])));
        }
        Map<String, List<Tuple<Integer, Object>>> values = new HashMap<>();
        values.put(words[1], cells);
        EntryGrid grid = gridOf(view, words[1]);
        EntryGridSetRowDataEvent event = new EntryGridSetRowDataEvent(grid, values);
        grid.getSetRowDataListeners().forEach(listener -> listener.entryGridSetRowData(event));
        values.forEach((field, list) -> list.forEach(cell -> view.getModel().setValue(field, cell.item2, cell.item1)));
    }

    /** The registered grid of the entry that holds the field. */
    private static EntryGrid gridOf(FormView view, String field) {
        String entry = entryOf(view, field);
        if (entry == null) {
            throw new IllegalArgumentException("no entry holds " + field);
        }
        return view.getControl(entry);
    }

    /** The non-null values of an entry row; referenced rows by id. */
    private static String row(FormView view, String entryKey, int index) {
        DynamicObject row = view.getModel().getEntryRowEntity(entryKey, index);
        StringBuilder text = new StringBuilder("row " + entryKey + "[" + index + "]");
        for (IDataEntityProperty prop : row.getDataEntityType().getProperties()) {
            Object value = row.get(prop.getName());
            if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection)value).stream()
                    .map(o -> o.containsProperty("fbasedataid_id") ? o.get("fbasedataid_id") : o.getPkValue()).toList();
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject)value).getPkValue();
            }
            if (value != null) {
                text.append(' ').append(prop.getName()).append('=').append(value);
            }
        }
        return text.toString();
    }

    private static Object value(String text) {
        try {
            return JSON.parse(text);
        } catch (RuntimeException e) {
            return text;
        }
    }
}
