/* Stand-in for the platform's data set field: a name and its Java type. */
package kd.bos.algo;

public class Field {

    private final String name;
    private final Class<?> type;

    public Field(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }
}
