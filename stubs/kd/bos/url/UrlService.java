/*
 * Stand-in for the platform's URL service: the address under which this installation serves its
 * pages, from the system property wtc.domain.url (this machine by default).
 */
package kd.bos.url;

public final class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("wtc.domain.url", "http://localhost");
    }
}
