/* Stand-in for the sibling module's transfer scheme service: reads a scheme configuration (wtp_attrecordtransconf) from the store. */
package kd.wtc.wtp.business.attrecordtrans;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.attrecordtrans.ItemEntryVO;
import kd.wtc.wtp.common.attrecordtrans.MainEntryVO;
import kd.wtc.wtp.common.attrecordtrans.TransConfVO;

public class AttRecordTransService {

    private static final AttRecordTransService INSTANCE = new AttRecordTransService();

    public static AttRecordTransService getInstance() {
        return INSTANCE;
    }

    public Optional<TransConfVO> queryTransConfById(long id) {
        DynamicObject conf = new HRBaseServiceHelper("wtp_attrecordtransconf").queryOne(id);
        if (conf == null) {
            return Optional.empty();
        }
        TransConfVO vo = new TransConfVO();
        vo.setId(conf.getLong("id"));
        vo.setNumber(conf.getString("number"));
        for (DynamicObject row : conf.getDynamicObjectCollection("itementry")) {
            ItemEntryVO item = new ItemEntryVO();
            item.setAttItemBoId(row.getLong("attitemboid"));
            item.setProperty(row.getString("property"));
            item.setReleaseStatus(row.getString("releasestatus"));
            vo.getItemEntryList().add(item);
        }
        for (DynamicObject row : conf.getDynamicObjectCollection("mainentry")) {
            MainEntryVO main = new MainEntryVO();
            main.setProperty(row.getString("property"));
            main.setReleaseStatus(row.getString("releasestatus"));
            vo.getMainEntryList().add(main);
        }
        return Optional.of(vo);
    }
}
