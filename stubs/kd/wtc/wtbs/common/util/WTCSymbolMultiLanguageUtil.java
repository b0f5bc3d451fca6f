/* Stand-in for the sibling module's punctuation in the user's language (the default text: Chinese). */
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.resource.ResManager;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getSemicolonSymbol() {
        return ResManager.loadKDString("\uff1b", "WTCSymbolMultiLanguageUtil_0", "wtc-wtbs-common");
    }
}
