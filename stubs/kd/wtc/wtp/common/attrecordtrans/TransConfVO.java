/* Stand-in for the sibling module's transfer scheme configuration: its item and main entries. */
package kd.wtc.wtp.common.attrecordtrans;

import java.util.ArrayList;
import java.util.List;

public class TransConfVO {

    private long id;
    private String number;
    private final List<ItemEntryVO> itemEntryList = new ArrayList<>();
    private final List<MainEntryVO> mainEntryList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<ItemEntryVO> getItemEntryList() {
        return itemEntryList;
    }

    public List<MainEntryVO> getMainEntryList() {
        return mainEntryList;
    }
}
