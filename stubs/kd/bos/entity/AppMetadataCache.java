/*
 * Stand-in for the platform's app metadata cache. The stand-in host has no app registry: an app
 * is known by its number, which also serves as its id.
 */
package kd.bos.entity;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber, appNumber);
    }

    /** An app: its id and number. */
    public static final class AppInfo {

        private final String id;
        private final String number;

        public AppInfo(String id, String number) {
            this.id = id;
            this.number = number;
        }

        public String getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }
    }
}
