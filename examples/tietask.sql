-- Data of the attendance calculation and quota tasks (TieTimingCurrentMonthTask, QtTieTimingTask,
-- QTDCTieTimingTask): an org, the default plans, a normal attendance tag, two employees with
-- their attendance files (the first in two versions, the newer one in force since 2023) and three
-- quota types (a fixed one of the org, a B-gentype one shared by control strategy 5, a disabled one).
MERGE INTO t_bos_org (fid) KEY (fid) VALUES (4501);
MERGE INTO t_wtp_accountplan (fid, fplantype, fisdefault) KEY (fid) VALUES
    (4511, 'A', '1'), (4512, 'B', '1'), (4513, 'C', '1');
MERGE INTO t_wtp_atttag (fid, fattendstatus) KEY (fid) VALUES (4521, '1');
MERGE INTO t_hrpi_employee (fid) KEY (fid) VALUES (4531), (4532);
MERGE INTO t_wtp_attfilebase (fid, fboid, femployeeid, fatttagid, forgid, fstartdate, fenddate, fbsed, fbsled,
    fusablestatus, fiscurrentversion) KEY (fid) VALUES
    (4541, 4541, 4531, 4521, 4501, DATE '2020-01-01', DATE '2999-12-31', DATE '2020-01-01', DATE '2022-12-31', '1', '0'),
    (4542, 4541, 4531, 4521, 4501, DATE '2020-01-01', DATE '2999-12-31', DATE '2023-01-01', DATE '2999-12-31', '1', '1'),
    (4543, 4543, 4532, 4521, 4501, DATE '2021-06-01', DATE '2999-12-31', DATE '2021-06-01', DATE '2999-12-31', '1', '1');
MERGE INTO t_wtp_qttype (fid, fnumber, fname, fstatus, fenable, fuseorgid, fctrlstrategy, fgentype) KEY (fid) VALUES
    (4551, 'QT01', 'annual leave', 'C', '1', 4501, '1', 'A'),
    (4552, 'QT02', 'time off in lieu', 'C', '1', NULL, '5', 'B'),
    (4553, 'QT03', 'retired type', 'C', '0', 4501, '1', 'A');
