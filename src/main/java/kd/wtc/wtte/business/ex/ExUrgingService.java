/*
 * Validates selected attendance exception records and sends urging messages to the employees they
 * belong to. It also records each push and counts how often each exception has been urged. urging
 * calls check to load the records into per-record result maps, then groups the passing records by
 * attendance file into push records and builds one message-center message per push record. It
 * saves and sends those messages, then reloads the push records to stamp a message id or a failed
 * status on each. Urging records, keyed by file version, item, punch pair, punch point and date,
 * are incremented or created and linked back to their exception records. The result maps and the
 * success count go back to the parent view, which is then closed.
 */
package kd.wtc.wtte.business.ex;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.MessageUrlBuilderUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 催收：创建推送记录。
 * 发送MC，更新推送记录。
 */
public class ExUrgingService {

  private static final Log LOG = LogFactory.getLog(ExUrgingService.class);
  /**
   * Static helpers are shared by every call, one per entity: exception records here, push records
   * and urging records below.
   */
  private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_exrecord");
  private static HRBaseServiceHelper exPushRecordServiceHelper =
      new HRBaseServiceHelper("wtte_expushrecord");
  private static HRBaseServiceHelper urgingRecordServiceHelper =
      new HRBaseServiceHelper("wtte_exurgingrecord");

  /**
   * Holder idiom: the JVM creates the single instance when getInstance first loads this nested
   * class, and class initialisation makes that thread-safe.
   */
  private static final class ExUrgingServiceHolder {
    static final ExUrgingService exUrgingService = new ExUrgingService();
  }

  public static ExUrgingService getInstance() {
    return ExUrgingServiceHolder.exUrgingService;
  }

  /**
   * 校验异常单是否存在。
   */
  public boolean checkExit(Set<Long> idSet) {
    // True only when the number of rows found equals the number of distinct ids asked for, so a
    // single id without an exception record makes the result false.
    DynamicObject[] exRecords = serviceHelper.query("id",
        new QFilter[] {new QFilter("id", "in", idSet)});
    return exRecords != null && exRecords.length == idSet.size();
  }

  /**
   * 校验单个异常记录。
   */
  public List<Map<String, Object>> checkSingle(Long exRecordId) {
    // Runs the full check for one id and returns its single result map, or an empty list if that
    // record does not exist; the employee and success collections are filled but then discarded.
    Set<Long> employeeIdSet = Sets.newHashSetWithExpectedSize(1);
    // 传入param 3个list
    List<Long> exRecordIdList = Lists.newArrayListWithExpectedSize(1);
    exRecordIdList.add(exRecordId);
    List<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(1);
    List<Long> successRecordIdList = Lists.newArrayListWithExpectedSize(1);
    check(exRecordIdList, employeeIdSet, results, successRecordIdList);
    return results;
  }

  /**
   * 按所选消息模板催收。
   * @param view 当前界面
   * @param exRecordIdList 选中的异常记录id集合
   * @param msgTemplateDy 消息模板
   */
  public void urging(IFormView view, List<Long> exRecordIdList, DynamicObject msgTemplateDy) {
    // Passing a null scene means no template-usage record is created or saved.
    urging(view, exRecordIdList, msgTemplateDy, null);
  }

  /**
   * 按所选消息模板催收。
   * @param view 当前界面
   * @param exRecordIdList 选中的异常记录id集合
   * @param msgTemplateDy 消息模板
   * @param sceneDy 模板场景
   */
  public void urging(IFormView view, List<Long> exRecordIdList, DynamicObject msgTemplateDy, DynamicObject sceneDy) {
    // These three collections are out-parameters filled by check; employeeIds receives only
    // employees of records that passed both the permission check and the lock-state check.
    Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(exRecordIdList.size());
    List<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(exRecordIdList.size());
    List<Long> successRecordIdList = Lists.newArrayListWithExpectedSize(exRecordIdList.size());
    DynamicObject[] exRecords = check(exRecordIdList, employeeIds, results, successRecordIdList);
    // 返回值 前台格式
    HashMap<String, Object> returnData = Maps.newHashMapWithExpectedSize(4);
    // 异常记录不存在
    if (results.isEmpty()) {
      // check adds a map for every loaded record, failed or not, so the list is empty only when
      // none of the ids could be loaded.
      returnData.put("failreason", ExRecordKDStringHelper.notExit());
      view.returnDataToParent(returnData);
      view.close();
      return;
    }
    // 获取异常记录人员对应用户
    Map<Long, Long> employeeIdToUserIdMap = WTCEmployeeQuerySupport
        .queryUserIdMapByEmployeeBoIds(employeeIds);
    // An employee with no entry in employeeIdToUserIdMap gets no push record, because getExPushDy
    // returns null for its group.
    List<DynamicObject> exPushDyList = Lists
        .newArrayListWithExpectedSize(results.size());
    Map<Long,String> exInfoMap = new HashMap<>(exPushDyList.size());
    // successNum counts result maps without a failreason; it is derived from the maps alone, not
    // from how many push records were actually built.
    int successNum = emptyExPushRecordAssignment(exPushDyList, results, employeeIdToUserIdMap,
        msgTemplateDy.getLong("id"),exInfoMap);

    Map<String, DynamicObject[]> urgingRecordMap = null;
    List<MessageInfo> messageInfoList = Lists.newArrayListWithExpectedSize(exPushDyList.size());
    Map<Long, Long> pushRecordId2MessageIdMap = Maps.newHashMapWithExpectedSize(exPushDyList.size());
    if (!exPushDyList.isEmpty()) {
      // Must run before the save below: it rewrites each push record's number, may change its
      // pushstatus, and fills pushRecordId2MessageIdMap with pre-generated message ids that are
      // later matched against the send result.
      messageInfoList = getSendMessage(exPushDyList,exInfoMap, msgTemplateDy, pushRecordId2MessageIdMap);
      // Urging counts are computed only when at least one push record was built; otherwise
      // urgingRecordMap stays null and the urging block below is skipped.
      urgingRecordMap = urgingCount(exRecords, successRecordIdList);
    }
    // 模板收集
    HRBaseServiceHelper exurgingtemRecordHelper = new HRBaseServiceHelper("wtte_exurgingtemrecord");
    DynamicObject exurgingtemRecordDy = null;
    // The template-usage record is built here but saved last, after the push, urging and exception
    // records.
    if (null != sceneDy) {
      exurgingtemRecordDy = exurgingtemRecordHelper.generateEmptyDynamicObject();
      exurgingtemRecordDy.set("tplscene", sceneDy);
      exurgingtemRecordDy.set("msgtemplate", msgTemplateDy);
      exurgingtemRecordDy.set("urginguserid", UserServiceHelper.getCurrentUserId());
      exurgingtemRecordDy.set("creator", UserServiceHelper.getCurrentUserId());
    }
    if (WTCCollections.isNotEmpty(exPushDyList)) {
      DynamicObject[] exPushRecords = exPushDyList.toArray(new DynamicObject[0]);
      // Push records are stored before sending, because each message's business data id refers to
      // a push record id.
      exPushRecordServiceHelper.save(exPushRecords);
      Map<String, Object> sendResult = MessageCenterServiceHelper.batchSendMessages(messageInfoList);

      List<Long> idList = exPushDyList.stream().map(
          dy -> dy.getLong("id")
      ).collect(Collectors.toList());
      // Reloads the just-saved rows so the status update below works on stored copies.
      DynamicObject[] updatedExPushRecords = exPushRecordServiceHelper.loadDynamicObjectArray(
          new QFilter("id", "in", idList).toArray()
      );
      List<Long> successMsgIds = Lists.newArrayListWithExpectedSize(updatedExPushRecords.length);
      // successMsgIds stays an empty list unless the response carries success true and a data map;
      // with an empty list every push record falls into the failed branch.
      if (sendResult != null && sendResult.get("success") != null && (boolean)sendResult.get("success"))
      {
        HashMap<String, Object> data = (HashMap)sendResult.get("data");
        if(data != null){
          successMsgIds = (ArrayList<Long>)data.get("successMsgIds");
        }
      }
      for(int index = 0; index < updatedExPushRecords.length; index++){
        DynamicObject exPushRecord = updatedExPushRecords[index];
        long id = exPushRecord.getLong("id");
        Long msgId = pushRecordId2MessageIdMap.get(id);
        // A push record counts as delivered only if its pre-assigned message id is in
        // successMsgIds. For example, with push record 5 mapped to message 901 and successMsgIds
        // [901], msgid becomes 901. Otherwise pushstatus "2" overwrites the earlier "0" or "1".
        if(msgId != null && successMsgIds.contains(msgId)){
          exPushRecord.set("msgid",msgId);
        }else{
          exPushRecord.set("pushstatus","2");
        }
      }
      exPushRecordServiceHelper.update(updatedExPushRecords);
    }
    // Existing urging records are updated and new ones inserted first; the exception records
    // updated last are those whose exurgingrecord now points at the new ids.
    if (urgingRecordMap != null) {
      DynamicObject[] urgingRecords = urgingRecordMap.get("updateUrgingRecords");
      if (urgingRecords != null && urgingRecords.length > 0) {
        urgingRecordServiceHelper.update(urgingRecords);
      }
      DynamicObject[] insertUrgingRecords = urgingRecordMap.get("insertUrgingRecords");
      if (insertUrgingRecords != null && insertUrgingRecords.length > 0) {
        urgingRecordServiceHelper.save(insertUrgingRecords);
      }
      DynamicObject[] updateExRecords = urgingRecordMap.get("updateExRecords");
      if (updateExRecords != null && updateExRecords.length > 0) {
        serviceHelper.update(updateExRecords);
      }
    }
    if (null != exurgingtemRecordDy) {
      exurgingtemRecordHelper.saveOne(exurgingtemRecordDy);
    }
    // alldata holds every result map, including failed ones carrying failreason and tips, so the
    // parent can show the outcome per record.
    returnData.put("alldata", results);
    returnData.put("successnum", successNum);
    // 将结果返回父界面
    view.returnDataToParent(returnData);
    // 关闭界面
    view.close();
  }

  /**
   * Returns three arrays for the caller to persist. The first holds existing urging records with
   * urgingcount raised by one, the second new urging records starting at count 1, and the third
   * exception records linked to those new ids. Existing records are found through the
   * exurgingrecord reference of the passing records. Their keys decide which passing exception
   * records still need a new urging record; records that failed a check get none.
   */
  private Map<String, DynamicObject[]> urgingCount(DynamicObject[] exRecords,
      List<Long> successRecordIdList) {
    List<Long> urgingIdList = Lists.newArrayListWithExpectedSize(successRecordIdList.size());
    for (DynamicObject dy : exRecords) {
      if (successRecordIdList.contains(dy.getLong("id"))) {
        urgingIdList.add(dy.getLong("exurgingrecord.id"));
      }
    }
    // Keys of urging records that already exist; a loaded exception record with one of these keys
    // is neither inserted nor re-linked.
    Set<String> exitKeySet = Sets.newHashSetWithExpectedSize(exRecords.length);
    // 查询已有
    DynamicObject[] urgingRecords = urgingRecordServiceHelper.query(
        "id,urgingcount,attfilevid.id,attitemid.id,attitemvalue,punchcardpair.id,punchcardpoint,recorddate",
        new QFilter[] {new QFilter("id", "in", urgingIdList)});
    if (urgingRecords != null && urgingRecords.length > 0) {
      // 存在的单据 + 1
      for (DynamicObject urgingDy : urgingRecords) {
        String key = getKey(urgingDy);
        exitKeySet.add(key);
        urgingDy.set("urgingcount", urgingDy.getInt("urgingcount") + 1);
      }
    }
    // 新建空的
    List<DynamicObject> insertUrgingList = Lists.newArrayListWithExpectedSize(exRecords.length);
    // 待更新异常记录表
    List<DynamicObject> updateExRecordList = Lists.newArrayListWithExpectedSize(exRecords.length);
    // One id is generated per loaded record and picked by array position, so an id is left unused
    // whenever a record's key already exists.
    long[] ids = ID.genLongIds(exRecords.length);
    for (int index = 0; index < exRecords.length; index++) {
      DynamicObject exRecordDy = exRecords[index];
      // 考勤档案 考勤项目 打卡组对 打卡点 考勤日期
      String key = getKey(exRecordDy);
      if (successRecordIdList.contains(exRecordDy.getLong("id")) && !exitKeySet.contains(key)) {
        long id = ids[index];
        DynamicObject urgingDy = urgingRecordServiceHelper.generateEmptyDynamicObject();
        urgingDy.set("id", id);
        urgingDy.set("employee", exRecordDy.get("employee"));
        // 考勤档案
        urgingDy.set("attfilevid", exRecordDy.get("attfilevid"));
        // 考勤日期
        urgingDy.set("recorddate", exRecordDy.get("recorddate"));
        // 考勤项目
        urgingDy.set("attitemid", exRecordDy.get("attitemid"));
        // 异常时长
        urgingDy.set("attitemvalue", exRecordDy.get("attitemvalue"));
        // 打卡组对
        urgingDy.set("punchcardpair", exRecordDy.get("punchcardpair"));
        // 打卡点
        urgingDy.set("punchcardpoint", exRecordDy.getString("punchcardpoint"));
        // 催收次数
        urgingDy.set("urgingcount", 1);
        insertUrgingList.add(urgingDy);
        // 异常记录上的催收跟踪单填写
        exRecordDy.set("exurgingrecord", id);
        updateExRecordList.add(exRecordDy);
      }
    }
    Map<String, DynamicObject[]> map = new HashMap<>();
    // urgingRecords may be null when the query returns nothing, which is why the caller
    // null-checks every array in this map.
    map.put("updateUrgingRecords", urgingRecords);
    map.put("insertUrgingRecords", insertUrgingList.toArray(new DynamicObject[0]));
    map.put("updateExRecords", updateExRecordList.toArray(new DynamicObject[0]));
    return map;
  }

  /**
   * Both exception and urging records expose these same property paths, so one key function
   * compares them. The date is cut to yyyy-MM-dd so that time of day cannot split keys. With
   * attfilevid 10, attitemid 20, punchcardpair 30 and punch point "1", the key is "1020301"
   * followed by the date text.
   */
  private String getKey(DynamicObject dy) {
    String exRecordDateStr = DateUtils.formatDate(dy.getDate("recorddate"), "yyyy-MM-dd");
    return dy.getString("attfilevid.id") +
        dy.getString("attitemid.id") +
        dy.getString("punchcardpair.id") +
        dy.getString("punchcardpoint") +
        exRecordDateStr;
  }

  /**
   * Builds one message per push record addressed to its receiver. Receivers are looked up in
   * bos_user to fill the name and number in the content and in the rewritten record number. The
   * message id generated here is recorded against the push record id so urging can later tell
   * which sends succeeded.
   */
  private List<MessageInfo> getSendMessage(List<DynamicObject> exPushDyList,Map<Long,String> exInfoMap,DynamicObject msgTemplateDy,Map<Long, Long> pushRecordId2MessageIdMap){
    DynamicObject[] exPushRecords = exPushDyList.toArray(new DynamicObject[0]);
    // 消息中心sysuser 集合
    Set<Long> sysUserIds = Sets.newHashSetWithExpectedSize(exPushRecords.length);
    for (DynamicObject exPushRecord: exPushRecords){
      // A receiver id of 0 is left out of the user query, so that push record finds no user and is
      // marked "2" below.
      long receiverId = WTCDynamicObjectUtils.getBaseDataId(exPushRecord, "receiver");
      if(receiverId != 0){
        sysUserIds.add(receiverId);
      }
    }
    // sysuser 查询
    HRBaseServiceHelper sysUser = new HRBaseServiceHelper("bos_user");
    DynamicObject[] userDataArr = sysUser.query("id,name,number", new QFilter[] {
        new QFilter("id", "in", sysUserIds)});
    // The merge function keeps the first row if the query ever returns the same id twice, instead
    // of throwing.
    Map<Long,DynamicObject> sysUserId2DyMap = Arrays.stream(userDataArr)
        .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (dy1, dy2) -> dy1));
    Set<Long> sysUserIdSet = sysUserId2DyMap.keySet();
    String rapidProcessUrl = buildRapidProcessUrl();
    //构造消息内容
    List<MessageInfo> messageInfoList = Lists.newArrayListWithExpectedSize(exPushRecords.length);
    // Message ids are generated up front, one per push record, and used in the same order as the
    // records.
    long[] msgIds = ID.genLongIds(exPushRecords.length);
    String empty = "";
    for (int index = 0; index < exPushRecords.length; index++){
      DynamicObject exPushRecord = exPushRecords[index];
      // 消息发送
      final MessageInfo message = new MessageInfo();
        // 消息类型:消息或者待办
        message.setType("message");
        // 消息形式: 邮件、短信、InfoMessage,邮件、短息可单独存在
      String msgChannel = msgTemplateDy.getString("msgchannel");
      message.setNotifyType(msgChannel);
      // 若渠道为 mcenter 则将状态改为 发送中
      if (HRStringUtils.equals("mcenter",msgChannel)){
        exPushRecord.set("pushstatus","1");
      }

      long receiverId = WTCDynamicObjectUtils.getBaseDataId(exPushRecord, "receiver");
      DynamicObject receiverDy = sysUserId2DyMap.get(receiverId);
      // A receiver missing from bos_user marks the push record "2" before it is saved, while the
      // message is still built with an empty name and number.
      if(receiverDy == null || !sysUserIdSet.contains(receiverDy.getLong("id"))){
        exPushRecord.set("pushstatus", "2");
      }
        // 模板编码
      message.setTemplateNumber(msgTemplateDy.getString("number"));

      String receiverName = receiverDy != null ? receiverDy.getString("name") : empty;
      String receiverNumber = receiverDy != null ? receiverDy.getString("number") : empty;
      LocaleString messContent = new LocaleString();
      // Push records whose exinfo was shortened have their full text in exInfoMap, so the message
      // content uses the full text and only the stored field is cut.
      if(!exInfoMap.isEmpty() && exInfoMap.containsKey(exPushRecord.getLong("id"))){
        messContent.setLocaleValue(ExRecordKDStringHelper
            .messageContent(receiverName, receiverNumber,
                exInfoMap.get(exPushRecord.getLong("id"))));
      }else{
        messContent.setLocaleValue(ExRecordKDStringHelper
            .messageContent(receiverName, receiverNumber,
                exPushRecord.getString("exinfo")));
      }
      message.setMessageContent(messContent);
        // 待办单据ID
      message.setBizDataId(exPushRecord.getLong("id"));
        // 待办单据编码
      message.setEntityNumber("wtte_expushrecord");
        // 接收者
      List<Long> userIds = new ArrayList<Long>(10);
      userIds.add(receiverId);
      message.setUserIds(userIds);
        // 会给其他用户发消息 [非当前用户] 所以必须设置 senderid
      message.setSenderId(UserServiceHelper.getCurrentUserId());
        // 消息标签[i18n]
      message.setTag(ExRecordKDStringHelper.urging());
      LocaleString localeString = new LocaleString();
      localeString.setLocaleValue(ExRecordKDStringHelper.urging());
      message.setMessageTag(localeString);
        // 标题
      message.setTitle(ExRecordKDStringHelper.urging());
        // 跳转地址
      message.setContentUrl(rapidProcessUrl);
      // MO 地址
      message.setMobContentUrl(buildRapidProcessMobUrl());
      // 消息id
      long msgId = msgIds[index];
      message.setId(msgId);
      // This mapping is the only link between a push record and its message once the send result
      // comes back.
      pushRecordId2MessageIdMap.put(exPushRecord.getLong("id"),msgId);

      // 编码中插入接收人工号，为消息关联单据
      String number = exPushRecord.getString("number");
      // Each "__" in the generated number is replaced with the receiver's number wrapped in
      // underscores. For example, "AB__01" with receiver number "E7" becomes "AB_E7_01". With no
      // receiver the replacement is "__" again, so the number is unchanged.
      String newNumber = number.replaceAll("__", "_" + (receiverDy != null ? receiverDy.getString("number") : "") + "_");
      exPushRecord.set("number", newNumber);
      message.setNestBillno("wtte_expushrecord");
      messageInfoList.add(message);
    }
    return messageInfoList;
  }

  /**
   * Builds the desktop jump URL: the domain context URL followed by fixed query parameters that
   * open wtbs_rapidprocess modally for wtss_pcpersonhome. It is the same for every message, so it
   * is built once per batch.
   */
  private static String buildRapidProcessUrl() {
    StringBuilder stringBuilder = new StringBuilder();
    final char equ = '=';
    final char and = '&';
    stringBuilder
        .append(UrlService.getDomainContextUrl())
        .append("/?");
    stringBuilder.append("formId").append(equ).append("wtbs_rapidprocess").append(and);
    stringBuilder.append("type").append(equ).append("base").append(and);
    stringBuilder.append("openStyle").append(equ).append("modal").append(and);
    stringBuilder.append("appName").append(equ).append("wtss").append(and);
    stringBuilder.append("entityNumber").append(equ).append("wtss_pcpersonhome");

    return stringBuilder.toString();
  }

  /**
   * 获取移动端地址。
   *
   * @return 移动端地址
   */
  private static String buildRapidProcessMobUrl() {
    // The mobile URL is built from the single form parameter by MessageUrlBuilderUtils, with its
    // boolean flag set to true.
    Map<String, String> params  = new HashMap<>(16);
    params.put("form","wtss_mobilehomepage");
    return MessageUrlBuilderUtils.getUrl(params, true);
  }

  /**
   * Turns the result maps into unsaved push records, one per attendance file among the maps
   * without a failreason, and returns that map count. It then gives the records ids and shortens
   * exinfo text longer than 2000 characters, keeping the full text in exInfoMap under the new id.
   */
  private int emptyExPushRecordAssignment(List<DynamicObject> exPushDyList,
      List<Map<String, Object>> results, Map<Long, Long> employeeIdToUserIdMap, long msgTemplateId,Map<Long,String> exInfoMap) {
    int successNum = results.size();
    // 按考勤档案分组
    Map<String, List<Map<String, Object>>> successMap = Maps.newHashMapWithExpectedSize(results.size());
    for (Map<String, Object> result : results) {
      Object reason = result.get("failreason");
      if (reason != null) {
        successNum = successNum - 1;
        continue;
      }
      // Grouping by attfileid means all passing records of one attendance file are merged into a
      // single push record and a single message.
      String key = String.valueOf(result.get("attfileid"));
      List<Map<String, Object>> subList = successMap.get(key);
      if (subList == null) {
        subList = Lists.newArrayListWithExpectedSize(4);
      }
      subList.add(result);
      successMap.put(key, subList);
    }
    // 数据封装
    if (successMap.isEmpty()) {
      // Reached when every map has a failreason, in which case successNum has already dropped to
      // 0.
      return 0;
    }
    Iterator<Map.Entry<String, List<Map<String, Object>>>> iterator = successMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, List<Map<String, Object>>> attFileGroup = iterator.next();
      List<Map<String, Object>> attFileResults = attFileGroup.getValue();
      DynamicObject exPushDy = getExPushDy(attFileResults, employeeIdToUserIdMap, msgTemplateId);
      if (exPushDy != null) {
        exPushDyList.add(exPushDy);
      }
    }
    // id赋值
    if(!exPushDyList.isEmpty()){
      // Ids are assigned only after all push records are built, so that exInfoMap and the message
      // mapping can key on final ids; the AtomicInteger serves as a counter the lambda may change.
      long[] ids = ID.genLongIds(exPushDyList.size());
      AtomicInteger idIndex = new AtomicInteger(0);
      exPushDyList.forEach(
          dy -> {
            dy.set("id", ids[idIndex.get()]);
            idIndex.getAndAdd(1);
          }
      );
      // A 2500-character exinfo is stored whole in exInfoMap, and the field keeps its first 1995
      // characters plus three dots, 1998 in all.
      exPushDyList.stream()
          .filter(dy -> WTCStringUtils.isNotEmpty(dy.getString("exinfo")) && dy.getString("exinfo").length() > 2000)
          .forEach(
              dy -> {
                exInfoMap.put(dy.getLong("id"),dy.getString("exinfo"));
                dy.set("exinfo",dy.getString("exinfo").substring(0,1995) + "." + "." + ".");
              }
          );
    }

    return successNum;
  }

  /**
   * Builds one unsaved push record for a group of result maps that share an attendance file. The
   * receiver and display name come from the group's first map. The exinfo field gets one line per
   * distinct record date and exception type, with the newest attendance date first.
   */
  private static DynamicObject getExPushDy(List<Map<String, Object>> results,
      Map<Long, Long> employeeIdToUserIdMap, long msgTemplateId) {
    if (results == null || results.isEmpty()) {
      return null;
    }
    Map<String, Object> firstResult = results.get(0);
    Long employeeId = (Long) firstResult.get("employee");
    Long receiver = employeeIdToUserIdMap.get(employeeId);
    // A null return drops the whole group, so no push record or message is made for an employee
    // whose employee id maps to no user or to 0.
    if (receiver == null || receiver == 0) {
      //判断是否可以转换到消息中心用户id
      return null;
    }
    DynamicObject exPushRecord = exPushRecordServiceHelper.generateEmptyDynamicObject();
    exPushRecord.set("name", ExRecordKDStringHelper.exPushName((String) firstResult.get("name")));
    exPushRecord.set("rectype", "A");
    exPushRecord.set("receiver", receiver);
    // 编码
    exPushRecord.set("number", CodeRuleServiceHelper.getNumber("wtte_expushrecord",
        BusinessDataServiceHelper.newDynamicObject("wtte_expushrecord"),
        null));
    exPushRecord.set("msgtemplate", msgTemplateId);
    // Status starts at "0"; getSendMessage sets "1" for the mcenter channel, and "2" is set when
    // the receiver is unknown or the send fails.
    exPushRecord.set("pushstatus", "0");
    // Stored as the current user's name and number joined by a hyphen.
    exPushRecord.set("bizcreator",
        UserServiceHelper.getCurrentUser("name").getString("name") + "-" + UserServiceHelper.getCurrentUser("number").getString("number"));
    Date date = new Date();
    exPushRecord.set("pushtime", date);
    exPushRecord.set("createtime", date);
    // 生成异常消息 异常名称*个数
    // 整理消息内容
    Map<Date /*考勤日期*/, Map<String /*记录日期：异常名*/, Integer /*个数*/>> exRecordMap = new HashMap<>(16);
    for (Map<String, Object> result : results) {
      Date recordDate = (Date) result.get("exdate");
      // The outer key is the attendance date as a Date; the inner key joins the formatted record
      // date and the exception type name, so repeats of one type on one day are counted together.
      Map<String, Integer> keyToCountMap = exRecordMap.computeIfAbsent(recordDate, key -> new HashMap<>(16));
      String recordDateStr = (String) result.get("recorddate");
      String exName = (String) result.get("extypename");
      String sign = recordDateStr + "：" + exName;
      Integer count = keyToCountMap.get(sign);
      if (count == null) {
        count = 0;
      }
      keyToCountMap.put(sign,++count);
    }
    // 排序
    Map<Date, Map<String, Integer>> exRecordSortMap = new LinkedHashMap<>(16);
    // Sorting keys in reverse natural order puts the newest date first, and the LinkedHashMap
    // keeps that order; entries within one date follow HashMap order.
    exRecordMap.entrySet().stream()
        .sorted(Collections.reverseOrder(Map.Entry.comparingByKey()))
        .forEachOrdered(param -> { exRecordSortMap.put(param.getKey(), param.getValue());});
    Iterator<Map.Entry<Date, Map<String, Integer>>> iterator = exRecordSortMap.entrySet().iterator();
    StringBuilder exRecordMsg = new StringBuilder();
    while (iterator.hasNext()) {
      Map.Entry<Date, Map<String, Integer>> dateEntry = iterator.next();
      Map<String, Integer> signCounts = dateEntry.getValue();
      if (signCounts != null) {
        Iterator<Map.Entry<String, Integer>> dateEntryIterator = signCounts.entrySet().iterator();
        while (dateEntryIterator.hasNext()) {
          Map.Entry<String, Integer> signCount = dateEntryIterator.next();
          String key = signCount.getKey();
          // Each line is "recorddate：type name", with the count text from
          // ExRecordKDStringHelper.count added only when the count is above 1, and a newline after
          // every line.
          exRecordMsg.append(key);
          Integer count = signCount.getValue();
          if (count != null && count > 1) {
            exRecordMsg.append(ExRecordKDStringHelper.count(count));
          }
          exRecordMsg.append('\n');
        }
      }
    }
    exPushRecord.set("exinfo", exRecordMsg.toString());
    return exPushRecord;
  }

  /**
   * 合法性校验，通过时返回异常记录信息
   * @param exRecordIdList 异常记录id集合
   * @param employeeIds 异常记录人员id
   */
  private DynamicObject[] check(List<Long> exRecordIdList, Set<Long> employeeIds,
      List<Map<String, Object>> results, List<Long> successRecordIdList) {
    // 先加载全部
    DynamicObject[] exRecords = serviceHelper.loadDynamicObjectArray(
        new QFilter[] {new QFilter("id", "in", exRecordIdList)});
    // Loads the requested exception records and, in the order of the given ids, builds one result
    // map per loaded record. Ids without a record are skipped. Failing records get failreason and
    // tips. Records that pass the permission and lock-state checks add their employee to
    // employeeIds and their id to successRecordIdList. The loaded array is returned for
    // urgingCount.
    if (exRecords == null || exRecords.length == 0) {
      return exRecords;
    }
    // 存在的异常记录信息 id exrecord
    Map<Long, DynamicObject> recordMap = Maps.newHashMapWithExpectedSize(exRecordIdList.size());
    // 考勤档案bo Id集合
    Set<Long> attBoIdSet = Sets.newHashSetWithExpectedSize(exRecordIdList.size());
    for (DynamicObject record : exRecords) {
      // Collecting boids first lets permissions and lock state be fetched with one query each
      // instead of once per record.
      attBoIdSet.add(record.getLong("attfileid.boid"));
      recordMap.put(record.getLong("id"), record);
    }
    List<Long> attFileBoIdList = new ArrayList<>(attBoIdSet);
    // 获取当前用户有权限的考勤档案
    Map<Long, List<DynamicObject>> attFileMap = getPerAttInfo(attFileBoIdList);
    // 获取考勤档案的锁定信息
    Map<Long, Map<String, Object>> attStateInfoMap = getAttStateInfo(attFileBoIdList);

    for (Long id : exRecordIdList) {
      Map<String, Object> map = Maps.newHashMapWithExpectedSize(exRecordIdList.size());
      map.put("id", id);
      DynamicObject record = recordMap.get(id);
      if(record == null){
        continue;
      }
      long attFileBoId = record.getLong("attfileid.boid");
      Date recordDate = record.getDate("recorddate");
      DynamicObject attItemDy = record.getDynamicObject("attitemid");
      // The checks run in priority order and the first failure wins: a confirmed record, then a
      // record without an attendance item result, then permission and lock state.
      if (HRStringUtils.equals("1" /*已确认*/, record.getString("confirmstatus"))) {
        map.put("failreason", ExRecordKDStringHelper.sure());
        map.put("tips", ExRecordKDStringHelper.sureTips());
      } else if (HRObjectUtils.isEmpty(attItemDy)){
        // 未计算结果
        map.put("failreason", ExRecordKDStringHelper.notResultReason());
        map.put("tips", ExRecordKDStringHelper.notResultTips());
      } else if (havePer(attFileMap, attFileBoId, recordDate)) {
        boolean checkResult = checkAttState(attStateInfoMap, attFileBoId, recordDate, map);
        if(checkResult){
          // Only this branch adds to employeeIds and successRecordIdList, so they hold just
          // records that passed every check.
          employeeIds.add(record.getDynamicObject("employee").getLong("id"));
          successRecordIdList.add(record.getLong("id"));
        }
      } else {
        map.put("failreason", ExRecordKDStringHelper.notPer());
        map.put("tips", ExRecordKDStringHelper.notPerTips());
      }
      map.put("employee", record.getLong("employee.id"));
      map.put("attfileid", record.getLong("attfileid.id"));
      map.put("attitemid",  record.getLong("attitemid.id"));
      map.put("name", record.getString("attfileid.textname"));
      map.put("number", record.getString("attfileid.empnumber"));
      map.put("shiftdate", record.getDate("shiftdate"));
      map.put("extypename",  record.getString("exattributeid.name"));
      // Rounded to two decimals with HALF_DOWN, so 1.235 becomes 1.23 and 1.236 becomes 1.24.
      map.put("attitemvalue", record.getBigDecimal("attitemvalue").setScale(2, RoundingMode.HALF_DOWN));
      map.put("timeunit",  record.getString("attitemvid.unit"));
      map.put("confirmstatus",  record.getString("confirmstatus"));
      map.put("boid",  attFileBoId);
      map.put("exdate",  recordDate);
      // recorddate holds the formatted text used in message lines, while exdate keeps the Date
      // that getExPushDy groups and sorts by.
      map.put("recorddate",  WTCInteDateUtil.formatDateBySysTzAndUserFmt(recordDate));
      map.put("extypeid",  record.getLong("exattributeid.id"));
      results.add(map);
    }
    return exRecords;
  }

  /**
   * 考勤日期是否在锁定期内
   * @param attStatMap 考勤档案的锁定信息
   * @param attFileBoId 考勤档案boid
   * @param recordDate 考勤日期
   * @param map 失败信息保存的map
   */
  private boolean checkAttState(Map<Long, Map<String, Object>> attStatMap,Long attFileBoId,Date recordDate,
      Map<String, Object> map){
    // Decides whether the record date is open for urging. A freeze interval is tested first, then
    // the storage date, then the lock date; the first match writes its reason and tips into the
    // result map. A date equal to storageTo or lockTo already fails, because compareTo returns 0
    // and the tests use <=.
    Map<String, Object> stateMap = attStatMap.get(attFileBoId);
    if (stateMap == null || stateMap.isEmpty()) {
      // 若考勤档案不存在则认为校验失败
      map.put("failreason", ExRecordKDStringHelper.notPer());
      map.put("tips", ExRecordKDStringHelper.notPerTips());
      return false;
    }
    boolean checkResult = false;
    Date frozenStartDate = (Date) stateMap.get("frozenstartdate");
    Date frozenEndDate = (Date) stateMap.get("frozenenddate");
    Date lockTo = (Date) stateMap.get("lockto");
    Date storageTo = (Date) stateMap.get("storageto");
    if (Objects.nonNull(frozenStartDate) && Objects.nonNull(frozenEndDate)
        && WTCDateUtils.betweenDay(recordDate, frozenStartDate, frozenEndDate)) {
      // 日期处于冻结区间
      map.put("failreason", ExRecordKDStringHelper.freeze());
      map.put("tips", ExRecordKDStringHelper.freezeTips());
    } else if (Objects.nonNull(storageTo) && recordDate.compareTo(storageTo) <= 0) {
      // 封存
      map.put("failreason", ExRecordKDStringHelper.seal());
      map.put("tips", ExRecordKDStringHelper.sealTips());
    } else if (Objects.nonNull(lockTo) && recordDate.compareTo(lockTo) <= 0) {
      // 锁定
      map.put("failreason", ExRecordKDStringHelper.lock());
      map.put("tips", ExRecordKDStringHelper.lockTips());
    } else {
      checkResult = true;
    }
    return checkResult;
  }

  /**
   * 查询考勤档案的锁定信息
   * @param attFileBoIdList 考勤档案bo Id集合
   * @return 考勤档案锁定信息，key:考勤档案boid,value:考勤档案锁定map
   */
  private Map<Long, Map<String, Object>> getAttStateInfo(List<Long> attFileBoIdList){
    // The attendance-state service is called remotely; its map is keyed by attendance file boid,
    // and each value holds the frozenstartdate, frozenenddate, lockto and storageto entries read
    // by checkAttState.
    return (Map<Long, Map<String, Object>>) WTCServiceHelper
        .invokeWtcWtpBizService("IAttStateInfoService", "queryAttStateInfoByFileBoId", new Object[] { attFileBoIdList });
  }

  /**
   * 当前用户是否有考勤档案数据权限
   * @param attFileMap 当前用户所有考勤档案权限
   * @param attFileBoId 考勤档案boid
   * @param recordDate 考勤日期
   */
  private boolean havePer(Map<Long, List<DynamicObject>> attFileMap,Long attFileBoId,Date recordDate){
    // True when any permitted version of the attendance file has bsed on or before the record date
    // and bsled on or after it, both ends inclusive; a null date on either side never matches.
    List<DynamicObject> attFileList = attFileMap.get(attFileBoId);
    if (attFileList == null) {
      return false;
    }
    for (DynamicObject attFileDy : attFileList) {
      Date bsed = attFileDy.getDate("bsed");
      Date bsled = attFileDy.getDate("bsled");
      if (recordDate != null && bsed != null && bsled != null && bsed.compareTo(recordDate) <= 0
          && recordDate.compareTo(bsled) <= 0) {
        return true;
      }
    }
    return false;
  }


  /**
   * 获取当前用户有权限的考勤档案
   * @param attFileBoIdList 考勤档案bo id集合
   * @return 当前用户有权限的考勤档案，key:考勤档案bo id value:考勤档案集合
   */
  private Map<Long, List<DynamicObject>> getPerAttInfo(List<Long> attFileBoIdList){
    // 所有具有考勤异常记录查看权限的组织
    HasPermOrgResult allPermOrg = WTCBizDataPermissionServiceImpl.getInstance()
        .getAllPermOrg(
            UserServiceHelper.getCurrentUserId(),
            "wtte",
            "wtte_exrecord",
            "47150e89000000ac");
    // 初始化参数
    AttFileQueryParam queryParam = new AttFileQueryParam(false);
    // 有考勤异常的查看权限
    if (!allPermOrg.hasAllOrgPerm()) {
      // Without all-org permission, the query is limited to the organisations the current user may
      // view exception records in; with it, no org restriction is set.
      List<Long> hasPermOrgs = allPermOrg.getHasPermOrgs();
      // 业务组织列表
      Set<Long> orgSetIds = Sets.newHashSetWithExpectedSize(hasPermOrgs.size());
      orgSetIds.addAll(hasPermOrgs);
      queryParam.setOrgSetIds(orgSetIds);
    }
    // 有考勤异常的数据权限
    QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance()
        .getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), "wtte",
            "wtte_exrecord", "attfilevid", "47150e89000000ac", null);
    // The requested boids are always the base filter, and the data rule for the attfilevid
    // property is ANDed in when one exists.
    QFilter boIdFilter = new QFilter("boid", "in", attFileBoIdList);
    if(dataRuleForBdProp != null) {
      boIdFilter.and(dataRuleForBdProp);
    }
    queryParam.setqFilter(boIdFilter);
    // The permission filters are already built into the query here, so the query service's own
    // auth check and current-version limit are turned off, which lets every version of a file come
    // back.
    queryParam.setAuthCheck(Boolean.FALSE);
    queryParam.setBeCurrent(Boolean.FALSE);
    queryParam.setProperties("id,boid,number,name,bsed,bsled");
    // 有权限的考勤档案
    List<DynamicObject> havePerAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
    // 按考勤档案BOID分组的考勤档案
    Map<Long, List<DynamicObject>> attFileMap = Maps.newHashMapWithExpectedSize(havePerAttFileList.size());
    // Several versions of one attendance file share a boid, so the list per boid is what havePer
    // searches for a version covering the record date.
    for (DynamicObject dy : havePerAttFileList) {
      long boId = dy.getLong("boid");
      List<DynamicObject> attFileList = attFileMap.get(boId);
      if (attFileList == null) {
        attFileList = Lists.newArrayListWithExpectedSize(16);
      }
      attFileList.add(dy);
      attFileMap.put(boId, attFileList);
    }
    return attFileMap;
  }

}
