package kd.wtc.wtte.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * The tips that the attendance record reports show when a required filter is empty; load gives
 * the text in the current language.
 */
public enum AttrecordPromptEnum {

    ORG_DESC("请填写“归属单位”。", "AttrecordPromptEnum_0");

    private final String text;
    private final String resourceId;

    AttrecordPromptEnum(String text, String resourceId) {
        this.text = text;
        this.resourceId = resourceId;
    }

    public String load() {
        return ResManager.loadKDString(text, resourceId, "wtc-wtte-common", new Object[0]);
    }
}
