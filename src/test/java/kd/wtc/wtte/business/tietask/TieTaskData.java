/*
 * Resets the tables the calculation and quota task tests use and reloads their rows from a SQL
 * script. reset() must run before each test, because it also sets the request context org the
 * tasks read.
 */
package kd.wtc.wtte.business.tietask;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;

/** The data of the calculation and quota task tests: examples/tietask.sql on emptied tables, org 4501. */
public final class TieTaskData {

    /**
     * Every table is emptied completely, unlike SettleTestData, so the script's ids never clash
     * with rows left by earlier tests.
     */
    private static final String[] TABLES = {"t_wtp_attfilebase", "t_wtp_qttype", "t_wtp_accountplan",
        "t_wtte_calresult", "t_wtte_qtcalculate__qttype", "t_wtte_qtcalculate__dyqttype", "t_wtte_qtcalculate",
        "t_wtte_qtdccalculate__qttype", "t_wtte_qtdccalculate__dyqttype", "t_wtte_qtdccalculate",
        "t_wtte_tietask", "t_wtte_tiesubtask", "t_wtte_tietaskdetail",
        "t_wtte_qttietask", "t_wtte_qttiesubtask", "t_wtte_qttietaskdetail"};

    private TieTaskData() {
    }

    public static void reset() {
        StandInStore store = StandInStore.get();
        for (String table : TABLES) {
            store.execute("DELETE FROM " + table);
        }
        try {
            // The path is relative to the working directory, and the bytes are decoded with the
            // platform's default charset.
            store.runScript(new String(Files.readAllBytes(Paths.get("examples/tietask.sql"))));
        } catch (IOException e) {
            // Rethrown unchecked so reset() can be called from @BeforeEach without a throws
            // clause.
            throw new UncheckedIOException(e);
        }
        RequestContext.get().setOrgId(4501L);
    }

    public static List<Row> rows(String sql, Object... params) {
        return StandInStore.get().queryDataSet(sql, params).remaining();
    }
}
