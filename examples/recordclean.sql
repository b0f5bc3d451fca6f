-- Example data for the history clean-up (RecordCleanTask), dated relative to today: file 100 holds
-- one day record from 60 days ago and four versions of the day 5 days ago, file 200 two versions of
-- that day; each has one detail row. Period history: one period that ended 40 days ago, and three
-- versions of a current period of file 100.
DELETE FROM t_wtte_attrecorddetailhis;
DELETE FROM t_wtte_attrecordbasehis;
DELETE FROM t_wtte_atttotaldetailhis;
DELETE FROM t_wtte_atttotalbasehis;
INSERT INTO t_wtte_attrecordbasehis (fid, fattfileid, fowndate, fcreatetime) VALUES
    (1, 100, DATEADD(DAY, -60, CURRENT_DATE), DATEADD(DAY, -59, CURRENT_TIMESTAMP)),
    (11, 100, DATEADD(DAY, -5, CURRENT_DATE), DATEADD(HOUR, -100, CURRENT_TIMESTAMP)),
    (12, 100, DATEADD(DAY, -5, CURRENT_DATE), DATEADD(HOUR, -99, CURRENT_TIMESTAMP)),
    (13, 100, DATEADD(DAY, -5, CURRENT_DATE), DATEADD(HOUR, -98, CURRENT_TIMESTAMP)),
    (14, 100, DATEADD(DAY, -5, CURRENT_DATE), DATEADD(HOUR, -97, CURRENT_TIMESTAMP)),
    (21, 200, DATEADD(DAY, -5, CURRENT_DATE), DATEADD(HOUR, -100, CURRENT_TIMESTAMP)),
    (22, 200, DATEADD(DAY, -5, CURRENT_DATE), DATEADD(HOUR, -99, CURRENT_TIMESTAMP));
INSERT INTO t_wtte_attrecorddetailhis (fid, fmid, fowndate)
    SELECT fid * 10, fid, fowndate FROM t_wtte_attrecordbasehis;
INSERT INTO t_wtte_atttotalbasehis (fid, fattfileid, fperattperiodid, fperperiodbegindate, fperperiodenddate, fcreatetime) VALUES
    (31, 100, 400, DATEADD(DAY, -70, CURRENT_DATE), DATEADD(DAY, -40, CURRENT_DATE), DATEADD(DAY, -39, CURRENT_TIMESTAMP)),
    (41, 100, 500, DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, 20, CURRENT_DATE), DATEADD(HOUR, -100, CURRENT_TIMESTAMP)),
    (42, 100, 500, DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, 20, CURRENT_DATE), DATEADD(HOUR, -99, CURRENT_TIMESTAMP)),
    (43, 100, 500, DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, 20, CURRENT_DATE), DATEADD(HOUR, -98, CURRENT_TIMESTAMP));
INSERT INTO t_wtte_atttotaldetailhis (fid, fmid) SELECT fid * 10, fid FROM t_wtte_atttotalbasehis;
