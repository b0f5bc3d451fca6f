/*
 * Stand-in for the sibling module's message link builder: the installation's address, the desktop
 * ("/?") or mobile ("/mobile.html?") entry, then the parameters as name=value pairs joined by "&".
 */
package kd.wtc.wtbs.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.url.UrlService;

public final class MessageUrlBuilderUtils {

    private MessageUrlBuilderUtils() {
    }

    public static String getUrl(Map<String, String> params, boolean mobile) {
        StringBuilder url = new StringBuilder(UrlService.getDomainContextUrl());
        url.append(mobile ? "/mobile.html?" : "/?");
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!first) {
                url.append('&');
            }
            first = false;
            url.append(param.getKey()).append('=')
                    .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return url.toString();
    }
}
