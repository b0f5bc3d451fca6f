/*
 * Stand-in for the platform's ORM and database: the one mapping layer between entities and the
 * embedded H2 store (JDBC URL from the system property wtc.db.url, in memory by default).
 * The schema resources (schema/*.sql) run on first use. Entity metadata is read from the store's
 * own tables: entity "wtte_xxx" is table "t_wtte_xxx", field "abc" is column "fabc", the key is
 * "fid"; a column whose comment names an entity is a reference (column "fattfileid" is field
 * "attfile"; a comment "field:entity" names the field of a column not named after it, as column
 * "fmid" holds reference "attmain"); table "t_{entity}__{entry}" holds the rows of entry "entry" (columns fid, fparentid,
 * fseq and its fields). Filters become SQL with parameters; dotted paths become sub-selects.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.tx.TX;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

/**
 * A single store per process over one JDBC URL. getType reads each entity's columns and remarks
 * from INFORMATION_SCHEMA into a cached type. QueryBuilder turns dotted paths and QFilter trees
 * into SQL with ? parameters, which the load, query, count, save and delete methods then run.
 * Every call goes through withConnection, so inside a TX it shares that transaction's connection;
 * outside one it opens and closes its own. DDL run through execute or runScript empties the type
 * cache, so later calls read the metadata again.
 */
public final class StandInStore {

    private static final String DEFAULT_URL = "jdbc:h2:mem:wtc;DB_CLOSE_DELAY=-1";
    /**
     * Ids start at the start-up time in milliseconds times 1000 and rise by one per call: a start
     * at t ms gives t*1000+1 first.
     */
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000L);
    private static volatile StandInStore instance;

    private final String url;
    private final Map<String, DynamicObjectType> types = new ConcurrentHashMap<>();

    private StandInStore(String url) {
        this.url = url;
    }

    public static StandInStore get() {
        if (instance == null) {
            synchronized (StandInStore.class) {
                if (instance == null) {
                    StandInStore store = new StandInStore(System.getProperty("wtc.db.url", DEFAULT_URL));
                    store.runSchema();
                    instance = store;
                }
            }
        }
        return instance;
    }

    /** The one id generator of the store. */
    public static long genId() {
        return IDS.incrementAndGet();
    }

    public Connection openConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }

    // ------------------------------------------------------------------ connections and raw SQL

    @FunctionalInterface
    public interface SqlWork<T> {
        T run(Connection connection) throws SQLException;
    }

    /** Runs the work on the current transaction's connection, or on a connection of its own. */
    public <T> T withConnection(SqlWork<T> work) {
        Connection txConnection = TX.currentConnection();
        try {
            if (txConnection != null) {
                return work.run(txConnection);
            }
            try (Connection connection = openConnection()) {
                return work.run(connection);
            }
        } catch (SQLException e) {
            // hasEntity counts any KDException from getType as a missing entity, whether it is
            // this wrapped SQL error or the empty-table error of readType.
            throw new KDException(e.getMessage() + "");
        }
    }

    /** Runs an update or DDL statement; DDL clears the metadata read so far. */
    public int execute(String sql, Object... params) {
        int count = withConnection(c -> {
            try (PreparedStatement ps = prepare(c, sql, params == null ? new Object[0] : params)) {
                ps.execute();
                // getUpdateCount is -1 when the statement returned a result set, so a query run
                // here reports 0.
                return Math.max(ps.getUpdateCount(), 0);
            }
        });
        String head = sql.trim().toLowerCase();
        if (head.startsWith("create") || head.startsWith("alter") || head.startsWith("drop")) {
            types.clear();
        }
        return count;
    }

    /** Runs a query and returns its rows as a data set with lower-case column labels. */
    public DataSet queryDataSet(String sql, Object... params) {
        return withConnection(c -> {
            try (PreparedStatement ps = prepare(c, sql, params == null ? new Object[0] : params);
                 ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                String[] names = new String[md.getColumnCount()];
                Class<?>[] classes = new Class<?>[names.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = md.getColumnLabel(i + 1).toLowerCase();
                    classes[i] = javaType(md.getColumnTypeName(i + 1));
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        // a day date of raw SQL stays a java.sql.Date: its text is a SQL date literal
                        Object value = rs.getObject(i + 1);
                        row[i] = value instanceof java.sql.Date ? value : readValue(value);
                    }
                    rows.add(row);
                }
                return new DataSet(names, classes, rows);
            }
        });
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, toSqlValue(params[i]));
        }
        return ps;
    }

    private static Object toSqlValue(Object v) {
        if (v instanceof Timestamp) {
            return v;
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        }
        if (v instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) v);
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        if (v instanceof Enum) {
            return v.toString();
        }
        return v;
    }

    private static Object readValue(Object v) throws SQLException {
        if (v instanceof Timestamp || v instanceof java.sql.Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) v);
        }
        if (v instanceof java.time.LocalDateTime) {
            return Timestamp.valueOf((java.time.LocalDateTime) v);
        }
        if (v instanceof Clob) {
            Clob clob = (Clob) v;
            return clob.getSubString(1, (int) clob.length());
        }
        return v;
    }

    private static Class<?> javaType(String sqlType) {
        String t = sqlType.toUpperCase();
        if (t.equals("BIGINT")) {
            return Long.class;
        }
        if (t.equals("INTEGER") || t.equals("INT") || t.equals("SMALLINT") || t.equals("TINYINT")) {
            return Integer.class;
        }
        if (t.startsWith("DECIMAL") || t.startsWith("NUMERIC") || t.startsWith("DOUBLE") || t.startsWith("DECFLOAT")
                || t.equals("REAL") || t.equals("FLOAT")) {
            return BigDecimal.class;
        }
        if (t.startsWith("DATE") || t.startsWith("TIMESTAMP") || t.startsWith("TIME")) {
            return Date.class;
        }
        if (t.equals("BOOLEAN")) {
            return Boolean.class;
        }
        return String.class;
    }

    // ------------------------------------------------------------------ schema and metadata

    private void runSchema() {
        List<String> scripts = new ArrayList<>();
        try {
            URL dir = StandInStore.class.getClassLoader().getResource("schema");
            if (dir != null && "file".equals(dir.getProtocol())) {
                try (Stream<Path> files = Files.list(Paths.get(dir.toURI()))) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".sql")).sorted()
                            .collect(Collectors.toList())) {
                        scripts.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                    }
                }
            } else if (dir != null) {
                try (InputStream in = StandInStore.class.getClassLoader().getResourceAsStream("schema/schema.sql")) {
                    if (in != null) {
                        scripts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (String script : scripts) {
            runScript(script);
        }
    }

    /** Runs the statements of a SQL script, split at semicolons that end a line. */
    public void runScript(String script) {
        withConnection(c -> {
            try (Statement st = c.createStatement()) {
                // The script is split only where a semicolon ends a line, so a semicolon inside a
                // line stays in its statement; a chunk made only of blank lines and "--" lines is
                // skipped.
                for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                    String trimmed = sql.trim();
                    if (!trimmed.isEmpty() && !trimmed.lines().allMatch(l -> l.trim().startsWith("--")
                            || l.trim().isEmpty())) {
                        st.execute(trimmed);
                    }
                }
            }
            return null;
        });
        types.clear();
    }

    /** The type of an entity, read from its table and its entry tables. */
    public DynamicObjectType getType(String entity) {
        return types.computeIfAbsent(entity.toLowerCase(), e -> readType(e, "t_" + e));
    }

    public boolean hasEntity(String entity) {
        try {
            getType(entity);
            return true;
        } catch (KDException e) {
            return false;
        }
    }

    private DynamicObjectType readType(String entity, String table) {
        return withConnection(c -> {
            // a whole entity's type is its main entity type; an entry's is a plain dynamic type
            DynamicObjectType type = entity.contains("__") ? new DynamicObjectType(entity, table)
                    : new kd.bos.entity.MainEntityType(entity, table);
            try (PreparedStatement ps = c.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE, REMARKS FROM "
                    + "INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? "
                    + "ORDER BY ORDINAL_POSITION")) {
                ps.setString(1, table.toUpperCase());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String column = rs.getString(1).toLowerCase();
                        String remark = rs.getString(3);
                        // An entry's link to its parent is not a field; saveOne writes fparentid
                        // itself.
                        if ("fparentid".equals(column) && entity.contains("__")) {
                            continue;
                        }
                        String field = "fid".equals(column) ? "id"
                                : column.startsWith("f") ? column.substring(1) : column;
                        if (remark != null && remark.contains(":")) {
                            // "field:entity": a reference kept in a column not named after its field
                            String[] ref = remark.trim().toLowerCase().split(":", 2);
                            type.addProperty(new DynamicProperty(ref[0], column, DynamicObject.class, ref[1], null));
                        } else if (remark != null && !remark.trim().isEmpty() && field.endsWith("id") && field.length() > 2) {
                            type.addProperty(new DynamicProperty(field.substring(0, field.length() - 2), column,
                                    DynamicObject.class, remark.trim().toLowerCase(), null));
                        } else if (remark != null && "multilang".equalsIgnoreCase(remark.trim())) {
                            // a multi-language text, read as the ORM's locale value
                            type.addProperty(new DynamicSimpleProperty(field, column,
                                    kd.bos.dataentity.entity.OrmLocaleValue.class));
                        } else {
                            type.addProperty(new DynamicSimpleProperty(field, column, javaType(rs.getString(2))));
                        }
                    }
                }
            }
            if (type.getProperties().isEmpty()) {
                throw new KDException("No entity " + entity + " in the store (table " + table + ")");
            }
            try (PreparedStatement ps = c.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES "
                    + "WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME LIKE ? ORDER BY TABLE_NAME")) {
                ps.setString(1, table.toUpperCase().replace("_", "\\_") + "\\_\\_%");
                List<String> entries = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        entries.add(rs.getString(1).toLowerCase());
                    }
                }
                for (String entryTable : entries) {
                    String entryName = entryTable.substring(table.length() + 2);
                    if (entryName.contains("__")) {
                        continue;
                    }
                    DynamicObjectType entryType = readType(entity + "__" + entryName, entryTable);
                    DynamicProperty chosen = entryType.getProperty("fbasedataid");
                    if (chosen != null && chosen.isReference()) {
                        // a multi-select reference: each row holds one chosen target in "fbasedataid"
                        type.addProperty(new kd.bos.entity.property.MulBasedataProp(entryName, entryTable, entryType));
                        continue;
                    }
                    type.addProperty(new DynamicProperty(entryName, entryTable, DynamicObjectCollection.class, null,
                            entryType));
                }
            }
            return type;
        });
    }

    // ------------------------------------------------------------------ filters and paths

    /** Builds the SQL of one query: aliases, joins of entries named by the paths, and parameters. */
    private final class QueryBuilder {
        private final DynamicObjectType root;
        private final Map<String, String> entryJoins = new LinkedHashMap<>();
        /** The alias that a joined entry hangs on: t0, or the joined entry holding a nested one. */
        private final Map<String, String> entryParents = new HashMap<>();
        private final List<Object> params = new ArrayList<>();
        private final boolean joinEntries;
        private int aliasCount;

        QueryBuilder(DynamicObjectType root, boolean joinEntries) {
            this.root = root;
            this.joinEntries = joinEntries;
        }

        String nextAlias() {
            return "a" + (++aliasCount);
        }

        /** The SQL expression of a dotted path from the given type at the given alias. */
        String expr(DynamicObjectType type, String alias, String path) {
            String p = path.trim();
            int dot = p.indexOf('.');
            String head = dot < 0 ? p : p.substring(0, dot);
            String rest = dot < 0 ? null : p.substring(dot + 1);
            if ("id".equalsIgnoreCase(head) && rest == null) {
                return alias + ".fid";
            }
            DynamicProperty property = type.getProperty(head);
            if (property == null && head.toLowerCase().endsWith("_id")) {
                property = type.getProperty(head.substring(0, head.length() - 3));
                rest = null;
            }
            if (property == null && head.toLowerCase().endsWith("id") && head.length() > 2) {
                DynamicProperty ref = type.getProperty(head.substring(0, head.length() - 2));
                if (ref != null && ref.isReference()) {
                    property = ref;
                    rest = null;
                }
            }
            if (property == null) {
                throw new KDException("Entity " + type.getName() + " has no property " + path);
            }
            if (property.isEntry()) {
                // Each entry table is joined once per query, and every path into it reuses the
                // same alias.
                String joinAlias = entryJoins.computeIfAbsent(property.getAlias(), t -> nextAlias());
                entryParents.putIfAbsent(property.getAlias(), alias);
                return expr(property.getEntryType(), joinAlias, rest == null ? "id" : rest);
            }
            String column = alias + "." + property.getAlias();
            if (rest == null || "id".equalsIgnoreCase(rest)) {
                return column;
            }
            if (!property.isReference()) {
                throw new KDException("Property " + head + " of " + type.getName() + " is no reference");
            }
            DynamicObjectType target = getType(property.getRefEntity());
            String targetAlias = nextAlias();
            return "(SELECT " + expr(target, targetAlias, rest) + " FROM " + target.getAlias() + " " + targetAlias
                    + " WHERE " + targetAlias + ".fid = " + column + ")";
        }

        Class<?> javaTypeOf(DynamicObjectType type, String path) {
            String p = path.trim();
            int dot = p.indexOf('.');
            String head = dot < 0 ? p : p.substring(0, dot);
            DynamicProperty property = type.getProperty(head);
            if (property == null) {
                return Long.class;
            }
            if (dot < 0) {
                return property.isReference() ? Long.class : property.getPropertyType();
            }
            String rest = p.substring(dot + 1);
            if (property.isEntry()) {
                return javaTypeOf(property.getEntryType(), rest);
            }
            return property.isReference() && !"id".equalsIgnoreCase(rest)
                    ? javaTypeOf(getType(property.getRefEntity()), rest) : Long.class;
        }

        String where(QFilter[] filters) {
            List<String> parts = new ArrayList<>();
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null) {
                        parts.add(where(filter));
                    }
                }
            }
            return parts.isEmpty() ? "" : " WHERE " + String.join(" AND ", parts);
        }

        String where(QFilter filter) {
            String sql;
            if (filter.isExpressValue()) {
                sql = "(" + filter.getProperty() + ")";
                params.addAll(Arrays.asList(filter.getExpressionParams()));
            } else {
                String head = filter.getProperty().split("\\.")[0];
                DynamicProperty property = root.getProperty(head);
                // Without entry joins, as in load, count and delete, a filter on an entry field
                // becomes EXISTS, so a parent matched by several entry rows still comes back once.
                if (property != null && property.isEntry() && !joinEntries
                        && !entryJoins.containsKey(property.getAlias())) {
                    String entryAlias = nextAlias();
                    String rest = filter.getProperty().substring(Math.min(head.length() + 1,
                            filter.getProperty().length()));
                    sql = "EXISTS (SELECT 1 FROM " + property.getAlias() + " " + entryAlias + " WHERE "
                            + entryAlias + ".fparentid = t0.fid AND " + condition(expr(property.getEntryType(),
                            entryAlias, rest.isEmpty() ? "id" : rest), filter.getCP(), filter.getValue()) + ")";
                } else {
                    sql = condition(expr(root, "t0", filter.getProperty()), filter.getCP(), filter.getValue());
                }
            }
            for (QFilter.QFilterNest nest : filter.getNests(true)) {
                sql = "(" + sql + " " + nest.getOp() + " " + where(nest.getFilter()) + ")";
            }
            return sql;
        }

        private String condition(String column, String cp, Object value) {
            switch (cp) {
                case "is null":
                    return column + " IS NULL";
                case "is not null":
                    return column + " IS NOT NULL";
                case "in":
                case "not in": {
                    List<Object> list = asList(value);
                    if (list.isEmpty()) {
                        // An empty "in" list matches nothing and an empty "not in" list matches
                        // everything.
                        return "in".equals(cp) ? "1 = 0" : "1 = 1";
                    }
                    params.addAll(list);
                    String marks = list.stream().map(v -> "?").collect(Collectors.joining(","));
                    return column + ("in".equals(cp) ? " IN (" : " NOT IN (") + marks + ")";
                }
                case "like":
                case "not like":
                    params.add(value);
                    return column + ("like".equals(cp) ? " LIKE ?" : " NOT LIKE ?");
                case "ftlike":
                    params.add("%" + value + "%");
                    return column + " LIKE ?";
                case "=":
                case "!=":
                case "<>":
                    // A null compared with "=" or "!=" becomes IS NULL or IS NOT NULL, since "=
                    // NULL" would match no row.
                    if (value == null) {
                        return column + ("=".equals(cp) ? " IS NULL" : " IS NOT NULL");
                    }
                    params.add(value);
                    return column + ("=".equals(cp) ? " = ?" : " <> ?");
                case ">":
                case ">=":
                case "<":
                case "<=":
                    params.add(value);
                    return column + " " + cp + " ?";
                default:
                    throw new KDException("Unsupported filter operator " + cp);
            }
        }

        String orderBy(String orderBy) {
            if (orderBy == null || orderBy.trim().isEmpty()) {
                return "";
            }
            List<String> parts = new ArrayList<>();
            for (String item : orderBy.split(",")) {
                String[] words = item.trim().split("\\s+");
                // Only a second word "desc" reverses the order; any other word sorts ascending.
                String dir = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? " DESC" : "";
                parts.add(expr(root, "t0", words[0]) + dir);
            }
            return " ORDER BY " + String.join(",", parts);
        }

        String from() {
            StringBuilder sb = new StringBuilder(" FROM ").append(root.getAlias()).append(" t0");
            for (Map.Entry<String, String> join : entryJoins.entrySet()) {
                // A LEFT JOIN keeps parents that have no entry rows, whose entry columns then read
                // null; a parent with n entry rows yields n rows.
                sb.append(" LEFT JOIN ").append(join.getKey()).append(' ').append(join.getValue()).append(" ON ")
                        .append(join.getValue()).append(".fparentid = ")
                        .append(entryParents.getOrDefault(join.getKey(), "t0")).append(".fid");
            }
            return sb.toString();
        }
    }

    private static List<Object> asList(Object value) {
        if (value == null) {
            return new ArrayList<>();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((Object[]) value));
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        List<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    // ------------------------------------------------------------------ queries

    /**
     * Queries the selected fields ("a, b.c as x") of an entity: one flat object per row whose
     * properties are the selected names (a reference selected alone gives its id).
     */
    public DynamicObjectCollection queryFlat(String entity, String selectFields, QFilter[] filters, String orderBy,
                                             int top) {
        DynamicObjectType type = getType(entity);
        QueryBuilder qb = new QueryBuilder(type, true);
        // A blank selection reads only id, and "*" selects every non-entry property.
        String select = selectFields == null || selectFields.trim().isEmpty() ? "id" : selectFields;
        if ("*".equals(select.trim())) {
            select = type.getProperties().stream().filter(p -> !((DynamicProperty) p).isEntry())
                    .map(IDataEntityProperty::getName).collect(Collectors.joining(","));
        }
        DynamicObjectType flatType = new DynamicObjectType(entity);
        List<String> exprs = new ArrayList<>();
        for (String item : select.split(",")) {
            String trimmed = item.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            String[] pathAndLabel = trimmed.split("(?i)\\s+as\\s+|\\s+");
            String path = pathAndLabel[0];
            String label = pathAndLabel.length > 1 ? pathAndLabel[1] : path;
            if (flatType.getProperties().containsKey(label)) {
                continue;
            }
            java.util.regex.Matcher aggregate = java.util.regex.Pattern.compile("(?i)(count|min|max|sum|avg)\\((.+)\\)")
                    .matcher(path);
            if (aggregate.matches()) {
                // an aggregate over a path, e.g. "count(id) countnum", "min(owndate) minowndate"
                exprs.add(aggregate.group(1).toUpperCase() + "(" + qb.expr(type, "t0", aggregate.group(2)) + ")");
                flatType.addProperty(new DynamicSimpleProperty(label, label, "count".equalsIgnoreCase(
                        aggregate.group(1)) ? Long.class : qb.javaTypeOf(type, aggregate.group(2))));
                continue;
            }
            exprs.add(qb.expr(type, "t0", path));
            flatType.addProperty(new DynamicSimpleProperty(label, label, qb.javaTypeOf(type, path)));
        }
        String where = qb.where(filters);
        String order = qb.orderBy(orderBy);
        // where and orderBy are built before from() runs, because their paths can add entry joins
        // that the FROM clause must list.
        String sql = "SELECT " + String.join(",", exprs) + qb.from() + where + order + (top > 0 ? " LIMIT " + top : "");
        return withConnection(c -> {
            DynamicObjectCollection result = new DynamicObjectCollection(flatType, null);
            try (PreparedStatement ps = prepare(c, sql, qb.params.toArray()); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DynamicObject row = new DynamicObject(flatType);
                    for (int i = 0; i < exprs.size(); i++) {
                        row.set(flatType.getProperties().get(i).getName(), readValue(rs.getObject(i + 1)));
                    }
                    result.add(row);
                }
            }
            return result;
        });
    }

    /** The selected fields of an entity as a data set. */
    public DataSet queryDataSet(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection rows = queryFlat(entity, selectFields, filters, orderBy, top);
        List<IDataEntityProperty> properties = rows.getDynamicObjectType().getProperties();
        String[] names = properties.stream().map(IDataEntityProperty::getName).toArray(String[]::new);
        Class<?>[] classes = properties.stream().map(IDataEntityProperty::getPropertyType).toArray(Class<?>[]::new);
        List<Object[]> data = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
            }
            data.add(values);
        }
        return new DataSet(names, classes, data);
    }

    /** Loads whole objects: every field, references as objects read on first use, entry rows. */
    public DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        return load(getType(entity), filters, orderBy, 0);
    }

    public DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        return load(getType(entity), filters, orderBy, top);
    }

    private DynamicObject[] load(DynamicObjectType type, QFilter[] filters, String orderBy, int top) {
        QueryBuilder qb = new QueryBuilder(type, false);
        List<DynamicProperty> columns = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (!((DynamicProperty) p).isEntry()) {
                columns.add((DynamicProperty) p);
            }
        }
        String where = qb.where(filters);
        String order = qb.orderBy(orderBy);
        String sql = "SELECT " + columns.stream().map(p -> "t0." + p.getAlias()).collect(Collectors.joining(","))
                + " FROM " + type.getAlias() + " t0" + where + order + (top > 0 ? " LIMIT " + top : "");
        List<DynamicObject> result = withConnection(c -> readObjects(c, type, columns, sql, qb.params.toArray()));
        loadEntries(type, result);
        return result.toArray(new DynamicObject[0]);
    }

    private List<DynamicObject> readObjects(Connection c, DynamicObjectType type, List<DynamicProperty> columns,
                                            String sql, Object[] params) throws SQLException {
        List<DynamicObject> result = new ArrayList<>();
        try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                DynamicObject obj = new DynamicObject(type);
                for (int i = 0; i < columns.size(); i++) {
                    obj.set(columns.get(i).getName(), readValue(rs.getObject(i + 1)));
                }
                result.add(obj);
            }
        }
        return result;
    }

    private void loadEntries(DynamicObjectType type, List<DynamicObject> parents) {
        if (parents.isEmpty()) {
            return;
        }
        Map<Object, DynamicObject> byId = new HashMap<>();
        parents.forEach(p -> byId.put(p.getPkValue(), p));
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (!property.isEntry()) {
                continue;
            }
            DynamicObjectType entryType = property.getEntryType();
            List<DynamicProperty> columns = new ArrayList<>();
            for (IDataEntityProperty ep : entryType.getProperties()) {
                if (!((DynamicProperty) ep).isEntry()) {
                    columns.add((DynamicProperty) ep);
                }
            }
            List<Object> ids = new ArrayList<>(byId.keySet());
            String marks = ids.stream().map(i -> "?").collect(Collectors.joining(","));
            boolean hasSeq = entryType.getProperties().containsKey("seq");
            // Rows are read ordered by parent, then by fseq (or by fid when there is no seq), so
            // each parent's collection gets rows in that order; the parent id is read from the
            // extra last column.
            String sql = "SELECT " + columns.stream().map(c -> "t0." + c.getAlias()).collect(Collectors.joining(","))
                    + ", t0.fparentid FROM " + entryType.getAlias() + " t0 WHERE t0.fparentid IN (" + marks
                    + ") ORDER BY t0.fparentid" + (hasSeq ? ", t0.fseq" : ", t0.fid");
            List<DynamicObject> loadedRows = new ArrayList<>();
            withConnection(c -> {
                try (PreparedStatement ps = prepare(c, sql, ids.toArray()); ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        DynamicObject row = new DynamicObject(entryType);
                        for (int i = 0; i < columns.size(); i++) {
                            row.set(columns.get(i).getName(), readValue(rs.getObject(i + 1)));
                        }
                        DynamicObject parent = byId.get(rs.getObject(columns.size() + 1));
                        parent.getDynamicObjectCollection(property.getName()).add(row);
                        loadedRows.add(row);
                    }
                }
                return null;
            });
            // the entries of the entry rows, such as a multi-select field of an entry
            loadEntries(entryType, loadedRows);
        }
    }

    public DynamicObject loadById(DynamicObjectType type, Object id) {
        DynamicObject[] rows = load(type, new QFilter[]{new QFilter("id", "=", id)}, null, 0);
        return rows.length == 0 ? null : rows[0];
    }

    public int count(String entity, QFilter[] filters) {
        DynamicObjectType type = getType(entity);
        QueryBuilder qb = new QueryBuilder(type, false);
        String sql = "SELECT COUNT(*) FROM " + type.getAlias() + " t0" + qb.where(filters);
        return withConnection(c -> {
            try (PreparedStatement ps = prepare(c, sql, qb.params.toArray()); ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        });
    }

    // ------------------------------------------------------------------ writes

    /** Inserts or updates the objects (a zero id gets a new one), with their entry rows. */
    public void save(DynamicObject[] objects) {
        if (objects == null) {
            return;
        }
        withConnection(c -> {
            for (DynamicObject obj : objects) {
                if (obj != null) {
                    saveOne(c, obj, null);
                }
            }
            return null;
        });
    }

    private void saveOne(Connection c, DynamicObject obj, Object parentId) throws SQLException {
        DynamicObjectType type = obj.getDataEntityType();
        // The new id is set before the entries are saved, because they store it as their
        // fparentid.
        if (obj.getLong("id") == 0L) {
            obj.set("id", genId());
        }
        Object id = obj.getLong("id");
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.isEntry() || "id".equals(property.getName())) {
                continue;
            }
            Object value = obj.get(property.getName());
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            columns.add(property.getAlias());
            values.add(value);
        }
        if (parentId != null) {
            columns.add("fparentid");
            values.add(parentId);
        }
        boolean exists;
        try (PreparedStatement ps = c.prepareStatement("SELECT 1 FROM " + type.getAlias() + " WHERE fid = ?")) {
            ps.setObject(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                exists = rs.next();
            }
        }
        String sql;
        if (exists) {
            sql = "UPDATE " + type.getAlias() + " SET " + columns.stream().map(col -> col + " = ?")
                    .collect(Collectors.joining(",")) + " WHERE fid = ?";
        } else {
            columns.add(0, "fid");
            values.add(0, id);
            sql = "INSERT INTO " + type.getAlias() + " (" + String.join(",", columns) + ") VALUES ("
                    + columns.stream().map(col -> "?").collect(Collectors.joining(",")) + ")";
        }
        if (exists) {
            values.add(id);
        }
        // Only an update of an object with no field besides id leaves the list empty; an insert
        // always holds fid.
        if (!columns.isEmpty()) {
            try (PreparedStatement ps = prepare(c, sql, values.toArray())) {
                ps.executeUpdate();
            }
        }
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (!property.isEntry()) {
                continue;
            }
            // All entry rows of the parent are deleted and then inserted again, keeping their ids,
            // so rows dropped from the collection disappear from the store.
            try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + property.getAlias()
                    + " WHERE fparentid = ?")) {
                ps.setObject(1, id);
                ps.executeUpdate();
            }
            int seq = 0;
            for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                seq++;
                // A row whose seq is 0 takes its 1-based position: the third row gets 3.
                if (row.containsProperty("seq") && row.getInt("seq") == 0) {
                    row.set("seq", seq);
                }
                saveOne(c, asEntryRow(row, property.getEntryType()), id);
            }
        }
    }

    /** The row as a row of the entry's own type (rows made with another entry's type are copied by field). */
    private static DynamicObject asEntryRow(DynamicObject row, DynamicObjectType entryType) {
        if (row.getDataEntityType() == entryType) {
            return row;
        }
        DynamicObject copy = new DynamicObject(entryType);
        for (IDataEntityProperty p : entryType.getProperties()) {
            if (row.containsProperty(p.getName()) && !((DynamicProperty) p).isEntry()) {
                copy.set(p.getName(), row.get(p.getName()));
            }
        }
        return copy;
    }

    /** Deletes the rows that the filters match, with their entry rows; returns the count. */
    public int delete(String entity, QFilter[] filters) {
        DynamicObjectType type = getType(entity);
        QueryBuilder qb = new QueryBuilder(type, false);
        String where = qb.where(filters);
        Object[] params = qb.params.toArray();
        return withConnection(c -> {
            for (IDataEntityProperty p : type.getProperties()) {
                DynamicProperty property = (DynamicProperty) p;
                if (property.isEntry()) {
                    // Entry rows go first, because their subquery finds parents through the filter
                    // on rows that the later statement deletes; every statement binds the same
                    // parameters.
                    try (PreparedStatement ps = prepare(c, "DELETE FROM " + property.getAlias()
                            + " WHERE fparentid IN (SELECT t0.fid FROM " + type.getAlias() + " t0" + where + ")",
                            params)) {
                        ps.executeUpdate();
                    }
                }
            }
            try (PreparedStatement ps = prepare(c, "DELETE FROM " + type.getAlias() + " t0" + where, params)) {
                return ps.executeUpdate();
            }
        });
    }
}
