/* Stand-in for the HR import framework's row log entry: the bill's rows, the failing cell and the message. */
package kd.hr.hies.common.dto;

public class WriteRowLogParam {

    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final int rowIndex;
    private final int columnIndex;
    private final String msg;

    public WriteRowLogParam(String sheetName, int startIndex, int endIndex, int rowIndex, int columnIndex,
                            String msg) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.msg = msg;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public String getMsg() {
        return msg;
    }
}
