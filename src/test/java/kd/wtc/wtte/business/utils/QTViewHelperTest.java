package kd.wtc.wtte.business.utils;

import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtte.business.viewcalsteps.ReportFixture;

class QTViewHelperTest {

    private StandInFormView view;

    @BeforeEach
    void data() {
        ReportFixture.reset();
        // Original bill 10701 has change bill 10702 in status B and change bill 10703 in status C.
        // Bill 10711 has no change bill.
        sql("INSERT INTO t_wtabm_vaapply (fid, fbillno, foriginalid, fischange, fbillstatus) VALUES "
            + "(10701, 'QT-VA-1', 10701, '0', 'C'), (10702, 'QT-VA-1C', 10701, '1', 'B'), (10703, 'QT-VA-1D', 10701, '1', 'C'),"
            + "(10711, 'QT-VA-2', 10711, '0', 'C')");
        view = new StandInFormView("ledger", "wtte_qtledger", null);
    }

    @Test
    void billLinksOpenTheApprovedChangeBillOrTellThatTheBillIsGone() {
        // An unknown bill number shows an error naming that number and opens nothing.
        QTViewHelper.genShowVaBillPage("QT-VA-9", view);
        assertEquals(List.of("QT-VA-9单据已不存在。"), view.getErrorNotifications());
        assertTrue(view.getShownForms().isEmpty());

        // Opening original QT-VA-1 shows the update form of change bill 10703, the one in status
        // C, rather than the original. QT-VA-2 has no change and opens in the apply form.
        QTViewHelper.genShowVaBillPage("QT-VA-1", view);
        QTViewHelper.genShowVaBillPage("QT-VA-2", view);
        // Opening the change bill's own number opens that bill (10702), even though its status is
        // B.
        QTViewHelper.genShowVaBillPage("QT-VA-1C", view);
        // The update form is opened with app id "wtam" for the permission check.
        BillShowParameter changed = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("wtabm_vaupdate", changed.getFormId());
        assertEquals(10703L, changed.getPkId());
        assertEquals("wtam", changed.getCustomParam("checkRightAppId"));
        BillShowParameter plain = (BillShowParameter) view.getShownForms().get(1);
        assertEquals("wtabm_vaapply", plain.getFormId());
        assertEquals(10711L, plain.getPkId());
        BillShowParameter change = (BillShowParameter) view.getShownForms().get(2);
        assertEquals("wtabm_vaupdate", change.getFormId());
        assertEquals(10702L, change.getPkId());
    }

    @Test
    void fileAndAdjustmentLinks() {
        // File id 10999 and an empty adjustment list open nothing, so only two forms are shown in
        // total.
        QTViewHelper.genShowAttFilePage(null, 10031L, view);
        QTViewHelper.genShowAttFilePage(null, 10999L, view);
        QTViewHelper.genShowDetailAdjustPage(List.of(), 10001L, view);
        // The adjustment list filters on the given ids. With org id 0, no jumpOrgId parameter is
        // added.
        QTViewHelper.genShowDetailAdjustPage(List.of(10801L, 10802L), 0L, view);
        assertEquals(2, view.getShownForms().size());
        assertEquals(10031L, ((BillShowParameter) view.getShownForms().get(0)).getPkId());
        ListShowParameter adjustments = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("wtte_quotadetailmdfy", adjustments.getBillFormId());
        assertEquals(List.of(10801L, 10802L), adjustments.getListFilterParameter().getQFilters().get(0).getValue());
        assertFalse(adjustments.getCustomParams().containsKey("jumpOrgId"));
    }
}
