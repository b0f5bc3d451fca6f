/*
 * Builds the queries behind the attendance report. It reads report rows for a set of
 * attendance-main ids, shapes the total row and columns, and collects employee and assignment ids
 * with their latest service records. queryDataSetSingleTable picks one of two raw-SQL paths: a
 * join against a temporary table of ids, or an in clause listing them. Either path falls back to
 * an ORM query on any exception. Both SQL paths turn QFilter trees into parameterised SQL through
 * QFilterConverter, which walks a filter and its nests, maps property names to column aliases and
 * collects bind values in placeholder order.
 */
package kd.wtc.wtte.business.attreport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.pktemptable.PKTempTable;
import kd.bos.db.pktemptable.PKTempTables;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;
import kd.bos.orm.query.QFilterUtil;
import kd.bos.orm.query.QParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.timeline.WTCTimeLineService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * project: 考勤报表
 * <p>
 * 考勤报表帮助类
 */
public class ReportListHelper {

	private static final Log LOG = LogFactory.getLog(WTCCertCommonHelper.class );
	/**
	 * The constant INSTANCE.
	 */
	public static final ReportListHelper INSTANCE = WTCAppContextHelper.getBean(ReportListHelper.class);

	public static ReportListHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Id count at which the single-table query switches from an in list to a temporary-table join.
	 * It is read once per instance from project parameters and is 1000 when unset, so 999 ids use
	 * an in clause and 1000 use the temp table.
	 */
	private final int tempTableThreshold = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtte.attreport.tempTableThreshold", 1000);

	/**
	 * entityNumber实体的的所有selects
	 *
	 * @param entityNumber 实体
	 * @param selects      查询数据字段
	 * @param filters      实体的条件
	 * @return DataSet
	 */
	public DataSet queryDataSet(String entityNumber, String selects, QFilter[] filters, String orderBy) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
		return hrBaseServiceHelper.queryDataSet(getClass().getName() + ".queryDataSet", selects, filters, orderBy);
	}


	/**
	 * 单表查询数据
	 *
	 * @param entityNumber
	 * @param selects
	 * @param filters
	 * @param mids
	 * @return DataSet
	 */
	public DataSet queryDataSetSingleTable(String entityNumber, String selects, QFilter[] filters, Set<Long> mids) {
		// mids must not be null, because its size is read here for logging before any branching.
		LOG.info("queryDataSetSingleTable entityNumber:{}, filters:{}, mids.size:{}", entityNumber, filters, mids.size());
		HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
		IDataEntityType dataEntityType = helper.generateEmptyDynamicObject().getDataEntityType();

		DataSet dataSet = null;
		// At or above the threshold the ids go into a temporary table instead of bind parameters,
		// so the statement's parameter count no longer grows with the id count.
		if (mids.size() >= tempTableThreshold)
			dataSet = queryDataSetWithTempTable(dataEntityType, selects, filters, mids);
		else
			dataSet = queryDataSetWithIn(dataEntityType, selects, filters, mids);
		return dataSet;
	}

	/**
	 * Runs when a raw-SQL path throws. The same filters plus an attmain in-filter over the ids go
	 * through the ORM service, which resolves property names itself, so no alias rewriting is done
	 * here. An empty id set adds no attmain filter.
	 */
	private DataSet queryDataSetWithOrm(IDataEntityType dataEntityType, String selects, QFilter[] filters, Set<Long> mids) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(dataEntityType.getName());

		List<QFilter> qFilters = new ArrayList<>();
		if (filters != null && filters.length != 0)
			qFilters.addAll(Arrays.asList(filters));
		if (mids.size() > 0)
			qFilters.add(new QFilter("attmain", "in", mids));

		return hrBaseServiceHelper.queryDataSet(getClass().getName() + ".queryDataSetWithOrm", selects, qFilters.toArray(new QFilter[0]));
	}

	private DataSet queryDataSetWithTempTable(IDataEntityType dataEntityType, String selects, QFilter[] filters, Set<Long> mids) {
		PKTempTable tempTable = null;
		try {
			// Maps each property name to its column alias; when names repeat, the first one wins.
			Map<String, String> fieldMap = dataEntityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias, (oldValue, newValue) -> oldValue));

			// The select text is lowercased into its own copy, so matching is case-insensitive and
			// the ORM fallback still gets the caller's property names; these two names become
			// A-qualified column aliases so they resolve against the entity table in the join.
			String sqlSelects = selects.toLowerCase();
			List<String> fields = Arrays.asList("attitemid", "valuelong");
			for (String field : fields) {
				String value = fieldMap.get(field);
				// A name with no mapped alias leaves value null here; the exception that follows
				// is caught below, and the ORM path is used instead.
				sqlSelects = sqlSelects.replace(field.toLowerCase(), "A." + value.toLowerCase());
			}

			// The alias A prefixes every column in the where clause. No attmain filter is added
			// here, because the join on the temp table already limits rows to the ids.
			KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).alias("A").convert();

			String sql = "select " + sqlSelects + " from " + dataEntityType.getAlias() + " A inner join ";

			// The temp table is created on the entity's own route so the join runs in one
			// database; its id column fid is matched to A.fmid.
			tempTable = PKTempTables.createPKLong(DBRoute.of(dataEntityType.getDBRouteKey()));
			tempTable.insert(mids);
			sql += tempTable.getName() + " B on A.fmid = B.fid";
			sql += " where " + kv.getKsql();

			return DB.queryDataSet(getClass().getName() + ".queryDataSetWithTempTable", DBRoute.of(dataEntityType.getDBRouteKey()), sql, kv.getValues().toArray());
		} catch (Exception e) {
			LOG.warn("queryDataSetWithTempTable error, " + e.getMessage(), e);
			return queryDataSetWithOrm(dataEntityType, selects, filters, mids);
		} finally {
			// The temp table is closed on every exit, both after a result is returned and after
			// the fallback.
			if (tempTable != null)
				tempTable.close();
		}
	}

	private DataSet queryDataSetWithIn(IDataEntityType dataEntityType, String selects, QFilter[] filters, Set<Long> mids) {
		try {
			Map<String, String> fieldMap = dataEntityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias, (oldValue, newValue) -> oldValue));

			// Unlike the temp-table path, names are replaced by their bare column aliases, and a
			// name with no alias is left unchanged; the caller's select text stays for the ORM.
			String sqlSelects = selects.toLowerCase();
			List<String> fields = Arrays.asList("attitemid", "valuelong");
			for (String field : fields) {
				String value = fieldMap.get(field);
				if (WTCStringUtils.isNotEmpty(value))
					sqlSelects = sqlSelects.replace(field.toLowerCase(), value.toLowerCase());
			}

			// Caller filters plus attmain over the ids form one array, so the converter emits the
			// ids as an in clause with one placeholder per distinct id.
			List<QFilter> qFilters = new ArrayList<>();
			if (filters != null && filters.length != 0)
				qFilters.addAll(Arrays.asList(filters));
			if (mids.size() > 0)
				qFilters.add(new QFilter("attmain", "in", mids));
			filters = qFilters.toArray(new QFilter[0]);

			// No alias is set here, so the converter writes bare column aliases and passes unknown
			// names through.
			KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).convert();
			String sql = "select " + sqlSelects + " from " + dataEntityType.getAlias() + " where " + kv.getKsql();

			return DB.queryDataSet(getClass().getName() + ".queryDataSetWithIn", DBRoute.of(dataEntityType.getDBRouteKey()), sql, kv.getValues().toArray());
		} catch (Exception e) {
			LOG.warn("queryDataSetWithIn error, " + e.getMessage(), e);
			return queryDataSetWithOrm(dataEntityType, selects, filters, mids);
		}
	}

	/**
	 * Pairs a where-clause fragment with its bind values; the list order matches the placeholders
	 * from left to right.
	 */
	private static class KsqlValues {
		String ksql;
		List<Object> values;

		public KsqlValues(String ksql, List<Object> values) {
			super();
			this.ksql = ksql;
			this.values = values;
		}

		public String getKsql() {
			return ksql;
		}

		public List<Object> getValues() {
			return values;
		}
	}

	/**
	 * Q filter converter
	 *
	 * @see QFilter QFilterConverter
	 */
	private static class QFilterConverter {
		private final QFilter baseFilter;
		/**
		 * Bind values gathered by the current convert call; each call starts a new list.
		 */
		private List<Object> values;
		private IDataEntityType entityType;

		private Map<String, String> fieldMap;

		/**
		 * Prefix for column names; null or empty means columns are written unqualified.
		 */
		private String tableAlias;

		/**
		 * Instantiates a new Q filter converter.
		 *
		 * @param delegate the delegate
		 */
		public QFilterConverter(QFilter delegate) {
			this.baseFilter = delegate;
		}

		/**
		 * Of q filter converter.
		 *
		 * @param filter the filter
		 * @return the q filter converter
		 */
		private static QFilterConverter of(QFilter filter) {
			return new QFilterConverter(filter);
		}

		/**
		 * Seeds the tree with 1 = ? (value 1) and ANDs each non-null filter onto it as a nest. An
		 * empty or all-null array therefore still yields the valid clause 1 = ?.
		 */
		private static QFilterConverter of(QFilter[] filters) {
			QFilter filter = QFilter.of("1 = ?", 1);
			for (QFilter qFilter : filters) {
				if (qFilter != null)
					filter.and(qFilter);
			}
			return new QFilterConverter(filter);
		}

		/**
		 * Entity type q filter converter.
		 *
		 * @param type the type
		 * @return the q filter converter
		 */
		public QFilterConverter entityType(IDataEntityType type) {
			this.entityType = type;
			this.fieldMap = entityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias, (oldValue, newValue) -> oldValue));
			return this;
		}

		/**
		 * The property 1 from the seed filter is kept as a literal. With a table alias the name is
		 * looked up with no fallback; without one, names that are not entity properties pass
		 * through unchanged.
		 */
		private String toAlias(String name) {
			if ("1".equals(name))
				return "1";
			if (WTCStringUtils.isNotEmpty(tableAlias))
				return tableAlias + '.' + fieldMap.get(name);
			else
				return fieldMap.getOrDefault(name, name);
		}

		/**
		 * Writes the filter's own condition, then its nests. For example, attmain in {3, 5, 3}
		 * becomes column in (?, ?) with values 3 and 5, because getInQParameter drops duplicates.
		 */
		private void doConvert(StringBuilder sb, QFilter filter) {

			// Join filters are rejected, since the output is a single-table where clause.
			if (filter.isJoinSQLFilter()) {
				throw new KDBizException("not support join");
			}

			// Computed for every filter but used only on the in and not in branch. It is null when
			// the value is null or has no elements, and that branch rejects a null.
			QParameter params = getInQParameter(filter.getValue());
			String lcp = filter.getCP();
			// Express values and ordinary comparisons both bind the raw value to one placeholder.
			if (filter.isExpressValue()) {
				sb.append(toAlias(filter.getProperty())).append(' ').append(lcp);
				sb.append(" ?");
				this.values.add(filter.getValue());
			} else if (lcp.equalsIgnoreCase("in") || lcp.equalsIgnoreCase("not in")) {
				if (params == null) {
					throw new KDBizException(filter.getProperty() + "  with in condition must input value");
				}
				sb.append(toAlias(filter.getProperty())).append(' ').append(lcp);
				Object[] array = params.getParameters();
				List<String> qms = new ArrayList<>(array.length);
				sb.append(" (");
				for (Object one : array) {
					this.values.add(one);
					qms.add("?");
				}
				sb.append(String.join(", ", qms));
				sb.append(')');
			} else {
				// other
				sb.append(toAlias(filter.getProperty())).append(' ').append(lcp);
				sb.append(" ?");
				this.values.add(filter.getValue());
			}

			// 处理嵌套的条件，内部循环,嵌套的内容应该加上括号
			List<QFilterNest> nests = filter.getNests(false);
			if (!nests.isEmpty()) {
				// Each nest is converted by a fresh converter that shares the entity type and
				// alias. Its text and values are appended in the same order, so placeholders and
				// values stay aligned.
				resloveNests(nests, sb, nest -> {
					sb.append(' ').append(nest.getOp()).append(' ');
					QFilter nestQFilter = nest.getFilter();
					KsqlValues kv = of(nestQFilter).entityType(this.entityType).alias(this.tableAlias).convert();
					sb.append(kv.getKsql());
					values.addAll(kv.getValues());
					return null;
				});
			}
		}

		/**
		 * Brackets are inserted at the front of the whole buffer, so they enclose everything
		 * written so far. Example: base a = ? with nests [or b, and c] starts as (a = ?, then the
		 * or nest gives (a = ? or b = ?. The and after an or wraps this as ((a = ? or b = ?) and c
		 * = ?, and the final bracket closes it. Nests that are all and get no brackets.
		 */
		private void resloveNests(List<QFilterNest> nests, StringBuilder s, Function<QFilterNest, Void> nestFun) {
			boolean withOr = false;
			boolean allOr = true;
			for (QFilterNest nest : nests) {
				if (nest.isAnd()) {
					allOr = false;
					continue;
				}
				withOr = true;
			}
			if (withOr) {
				s.insert(0, '(');
			}
			// With only or nests, a single outer pair of brackets is enough.
			if (allOr) {
				// 如果全部都是or条件的话，直接遍历一次即可
				for (QFilterNest nest : nests) {
					nestFun.apply(nest);
				}
			} else {
				boolean preIsAnd = true;
				for (QFilterNest next : nests) {
					boolean and = next.isAnd();
					if (!preIsAnd && and) {
						s.insert(0, '(');
						s.append(')');
					}
					nestFun.apply(next);
					preIsAnd = and;
				}
			}
			if (withOr) {
				s.append(')');
			}
		}

		/**
		 * Builds c comma-separated placeholders: c = 3 gives ?,?,? and c = 0 gives an empty
		 * string.
		 */
		private String multiParamsSQL(int c) {
			StringBuilder s = new StringBuilder(c * 2);
			for (int i = 0; i < c; i++) {
				if (i > 0)
					s.append(',');
				s.append('?');
			}
			return s.toString();
		}

		private QParameter getInQParameter(Object value) {
			if (value == null) {
				return null;
			}
			Object[] params = QFilterUtil.getWithoutDuplicateInValues(value);
			int c = params.length;
			if (c > 0) {
				return new QParameter(multiParamsSQL(c), params);
			}
			return null;
		}

		/**
		 * 转换出ksql
		 *
		 * @return the ksql values
		 */
		public KsqlValues convert() {
			// Values are reset on every call, so the same converter can run again without mixing
			// in old values.
			this.values = new ArrayList<>();
			StringBuilder sb = new StringBuilder();
			doConvert(sb, baseFilter);
			return new KsqlValues(sb.toString(), this.values);
		}

		public QFilterConverter alias(String alias) {
			this.tableAlias = alias;
			return this;
		}
	}

	/**
	 * 转换DataSet的合计行Row(将列名映射到RowMeta的正确索引上)
	 *
	 * @param rowMeta   rowmeta
	 * @param sumDataSet the sum data set
	 * @return the row values
	 */
	public Object[] convertSumRow(final RowMeta rowMeta, final DataSet sumDataSet) {
		// Every row of sumDataSet is read, and later rows overwrite earlier ones column by column,
		// so the result reflects the last row. All fields are read as BigDecimal.
		Map<String, BigDecimal> sums = new HashMap<>(1);
		Row row;
		while (sumDataSet.hasNext()) {
			row = sumDataSet.next();
			Field[] fields = sumDataSet.getRowMeta().getFields();
			for (int i = 0; i < fields.length; i++) {
				final Field field = fields[i];
				sums.put(field.getName(), row.getBigDecimal(i));
			}
		}
		Object[] sumRow = new Object[rowMeta.getFields().length];
		Field[] rowMetaFields = rowMeta.getFields();
		for (int i = 0; i < rowMetaFields.length; i++) {
			final Field field = rowMetaFields[i];
			// Sum columns are looked up by upper case first, then lower case. A target field Total
			// tries TOTAL, then total, and stays null when neither exists.
			BigDecimal value = sums.get(field.getName().toUpperCase());
			if (null == value) {
				value = sums.get(field.getName().toLowerCase());
			}
			sumRow[i] = value;
		}
		return sumRow;
	}

	/**
	 * get employeeIds and assignmentIds
	 *
	 * @param dataSet the data set
	 * @return Map<String, Set < Long>>
	 */
	public Map<String, Set<Long>> getEmployeeAndAssignmentIds(final DataSet dataSet) {
		// The data set is consumed. The result always holds both keys, with empty sets when there
		// are no rows.
		final Set<Long> employeeIds = new HashSet<>();
		final Set<Long> assignmentIds = new HashSet<>();
		final Map<String, Set<Long>> result = new HashMap<>();

		Row row;
		int employeeIdIndex = -1;
		int assignmmrtIdIndex = -1;
		while (dataSet.hasNext()) {
			row = dataSet.next();
			Field[] fields = dataSet.getRowMeta().getFields();
			// Both indexes are found by column name on the first row and then reused. While either
			// column is missing, every row is scanned by name again.
			if (employeeIdIndex != -1 && assignmmrtIdIndex != -1) {
				employeeIds.add(row.getLong(employeeIdIndex));
				assignmentIds.add(row.getLong(assignmmrtIdIndex));
				continue;
			}
			for (int i = 0; i < fields.length; i++) {
				final Field field = fields[i];
				if ("employeeid".equals(field.getName())) {
					employeeIds.add(row.getLong(i));
					employeeIdIndex = i;
				}else  if ("assignment".equals(field.getName())) {
					assignmentIds.add(row.getLong(i));
					assignmmrtIdIndex = i;
				}
			}
		}
		result.put("employeeid", employeeIds);
		result.put("assignment", assignmentIds);
		return result;
	}

	/**
	 * query PerserlenInfo
	 *
	 * @param employeeIds
	 * @return DataSet
	 */
	public DataSet queryPerserlenInfoByEmployeeId(final Set<Long> employeeIds, String prop,
												  Set<Long> assignmentSets) {

		// Returns null rather than an empty set when no employee ids are given or no record is
		// found, so callers must check for null.
		if (CollectionUtils.isEmpty(employeeIds)) {
			return null;
		}
		DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
		DynamicObject[] dys;
		QFilter qFilter = null;
		// The assignment filter is added only for a non-empty set; otherwise all assignments of
		// the employees are read.
		if (!CollectionUtils.isEmpty(assignmentSets)) {
			qFilter = new QFilter("assignment","in",assignmentSets);
		}
		dys = WTCEmployeeQuerySupport.queryPerserlens(prop, employeeIds, qFilter);

		//组织任职（a,b,c 多条记录），每个组织任职查询任职经历最新一份
		Map<Long, List<DynamicObject>> dyMap = Arrays.stream(dys).collect(Collectors.groupingBy(dy -> dy.getLong("assignment")));
		for (Map.Entry<Long,List<DynamicObject>> entry:dyMap.entrySet()) {
			List<DynamicObject> perserlens = entry.getValue();
			DynamicObject perserlenDy = WTCTimeLineService.getLastDynamicObject(perserlens);
			dynamicObjectCollection.add(perserlenDy);
		}
		if (WTCCollections.isNotEmpty(dynamicObjectCollection)) {
			return ORMUtil.toDataSet(dynamicObjectCollection);
		}else{
			return null;
		}
	}

	/**
	 * 新计算结果打开通用展示动态表
	 *
	 * @param dataSet
	 * @param sumSet
	 * @param fieldMap
	 * @param isSum    是否合计行
	 * @return DataSet
	 */
	public static DataSet localCommonSet(DataSet dataSet, DataSet sumSet, Map<String, String> fieldMap, boolean isSum) {
		// 附加字段'核算详情'
		dataSet = dataSet.addField(ResManager.loadKDString("'核算详情'","ReportListHelper_2","wtc-wtte-business",new Object[0]), "viewDetails");
		// Columns are appended as viewDetails, then the fieldMap entries (value as expression, key
		// as name), then grandtotal. formatFirstRowSum appends the same names in the same order,
		// so the two sets line up column by column.
		for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
			dataSet = dataSet.addField(entry.getValue(), entry.getKey());
		}

		// With a sum set, the total row comes first, because the union starts from the sum set.
		if (sumSet != null) {
			dataSet = dataSet.addField("''", "grandtotal");
			sumSet = formatFirstRowSum(sumSet, fieldMap);
			dataSet = sumSet.union(dataSet);
		}else if (isSum){
			dataSet = dataSet.addField("''", "grandtotal");
		}
		return dataSet;
	}

	/**
	 * 第一行总计插入合计行
	 *
	 * @param ds
	 * @return DataSet
	 */
	public static DataSet formatFirstRowSum(DataSet ds, Map<String, String> fieldMap) {
		// The sum set gets blank viewDetails and field columns, plus a grandtotal label loaded
		// from resources.
		ds = ds.addField("''", "viewDetails");
		for (String alias : fieldMap.keySet()) {
			ds = ds.addField("''",alias);
		}
		String msg = ResManager.loadKDString("全部总计","ReportListHelper_1","wtc-wtte-business",new Object[0]);
		ds = ds.addField("'" + msg + "'", "grandtotal");
		return ds;
	}

	/**
	 * 判断query中是否含有考勤项目条件
	 *
	 * @param qFilter
	 * @return Boolean
	 */
	public boolean checkContainItemFile(QFilter qFilter) {
		// A null filter counts as no item condition.
		if (null == qFilter) {
			return false;
		}
		String qFilterStr = qFilter.toString();
		// Matching is on substrings of the filter's text form, so conditions nested inside the
		// filter count as long as their names appear in that text.
		boolean flag = qFilter.toString().contains("attitemid")
				|| qFilterStr.contains("valuestring")
				|| qFilterStr.contains("attitemtype")
				|| qFilterStr.contains("value")
				|| qFilterStr.contains("valuesecond")
				|| qFilterStr.contains("valuelong")
		        || qFilterStr.contains("sourceattitemids");
		if (flag) {
			return true;
		}
		return false;
	}

	/**
	 * 判断query中是否含有考勤项目条件
	 *
	 * @param baseFilters,高级筛选的Qfilters
	 * @return Boolean
	 */
	public boolean checkContainItemFile(QFilter[] baseFilters) {

		// Returns true as soon as one filter matches; a null element counts as no match.
		for (QFilter qFilter : baseFilters) {
			if (checkContainItemFile(qFilter)) return true;
		}

		return false;
	}

	/**
	 * 获取多表sql
	 *
	 * @param itemIds
	 * @return String
	*/
	public String sumAttItemSqlDB(Set<String> itemIds) {
		StringBuilder attItemStr = new StringBuilder();
		for (String item : itemIds) {
			// Each id becomes one conditional sum column named after the id. For example, id x
			// yields sum ( case when attitemid = attIdDel(x) then valuelong else 0 end ) as "x" ,
			// and each column ends with a comma.
			attItemStr
					.append(" sum ( case when ")
					.append("attitemid")
					.append(" = ")
					.append(AttReportService.attIdDel(item))
					.append(" then valuelong else 0 end ) as \"")
					.append(item)
					.append("\" ,");
		}
		String sumColumns = attItemStr.toString();

		// Cuts the last comma. itemIds must be non-empty, because an empty string makes the end
		// index -1 and substring throws.
		return sumColumns.substring(0, sumColumns.length() - 1);
	}
}
