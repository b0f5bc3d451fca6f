/*
 * Stand-in for the sibling module's task framework configuration: reads the task categories from
 * the data file taskconfig/wtctask.properties (entities, shard size, form processor, main executor,
 * shard consumer and end callback of each category) and creates the configured classes.
 */
package kd.wtc.wtbs.business.task.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.exception.KDException;

public final class TaskConfig {

    private static final Properties CONFIG = load();

    private TaskConfig() {
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = TaskConfig.class.getClassLoader().getResourceAsStream("taskconfig/wtctask.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    /** The configured value of a category, or null. */
    public static String get(String category, String key) {
        String value = CONFIG.getProperty(category + "." + key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public static String getTaskEntity(String category) {
        return required(category, "taskentity");
    }

    public static String getSubTaskEntity(String category) {
        return required(category, "subtaskentity");
    }

    public static String getDetailEntity(String category) {
        return required(category, "detailentity");
    }

    public static int getShardSize(String category) {
        return Integer.parseInt(required(category, "shardsize"));
    }

    private static String required(String category, String key) {
        String value = get(category, key);
        if (value == null) {
            throw new KDException("Task category " + category + " has no " + key + " in taskconfig/wtctask.properties");
        }
        return value;
    }

    /** A new instance of the class configured under the key, or null when none is configured. */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String category, String key) {
        String className = get(category, key);
        if (className == null) {
            return null;
        }
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("Cannot create " + className + ": " + e);
        }
    }

    public static MainTaskLifeCycleCallBack getMainTaskLifeCycleCallBack(String category) {
        return newInstance(category, "callback");
    }
}
