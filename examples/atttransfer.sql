-- Example data for the attendance data transfer (AttTransferTask): two released schemes, the flat
-- tables that their numbers name, and two employees' daily and period records with item details.
CREATE TABLE IF NOT EXISTS t_wtte_transdaily (
    fid BIGINT PRIMARY KEY, femployeeid BIGINT, fowndate DATE,
    fitem1 DECIMAL(23, 10), fitem2 DECIMAL(23, 10), fitem3 DECIMAL(23, 10));
CREATE TABLE IF NOT EXISTS t_wtte_transperiod (
    fid BIGINT PRIMARY KEY, femployeeid BIGINT, fperperiodbegindate DATE, fperperiodenddate DATE,
    fitem1 DECIMAL(23, 10), fitem2 DECIMAL(23, 10));

DELETE FROM t_wtp_attrecordtransconf__itementry;
DELETE FROM t_wtp_attrecordtransconf__mainentry;
DELETE FROM t_wtp_attrecordtransconf;
INSERT INTO t_wtp_attrecordtransconf VALUES (1, 'wtte_transdaily', 'Daily', 'B'), (2, 'wtte_transperiod', 'Period', 'B');
INSERT INTO t_wtp_attrecordtransconf__itementry VALUES
    (11, 1, 1, 1001, 'item1', 'B'), (12, 1, 2, 1002, 'item2', 'B'), (13, 1, 3, 1003, 'item3', 'A'),
    (21, 2, 1, 1001, 'item1', 'B'), (22, 2, 2, 1002, 'item2', 'B');
INSERT INTO t_wtp_attrecordtransconf__mainentry VALUES
    (14, 1, 1, 'employeeid', 'B'), (15, 1, 2, 'owndate', 'B'),
    (23, 2, 1, 'employeeid', 'B'), (24, 2, 2, 'perperiodbegindate', 'B'), (25, 2, 3, 'perperiodenddate', 'B');

DELETE FROM t_wtte_attrecorddetail;
DELETE FROM t_wtte_attrecordbase;
INSERT INTO t_wtte_attrecordbase (fid, femployeeid, fowndate) VALUES
    (101, 7001, DATE '2026-11-02'), (102, 7002, DATE '2026-11-02'), (103, 7001, DATE '2026-11-03');
INSERT INTO t_wtte_attrecorddetail (fid, fmid, fattitemid, fvaluelong) VALUES
    (1101, 101, 1001, 8), (1102, 101, 1002, 1.5), (1103, 101, 1003, 9),
    (1201, 102, 1001, 7.5), (1301, 103, 1002, 2);

DELETE FROM t_wtte_atttotaldetail;
DELETE FROM t_wtte_atttotalbase;
INSERT INTO t_wtte_atttotalbase (fid, femployeeid, fperperiodbegindate, fperperiodenddate) VALUES
    (201, 7001, DATE '2026-11-01', DATE '2026-11-30'), (202, 7002, DATE '2026-11-01', DATE '2026-11-30');
INSERT INTO t_wtte_atttotaldetail (fid, fmid, fattitemid, fvaluelong) VALUES
    (2101, 201, 1001, 160), (2102, 201, 1002, 3), (2201, 202, 1001, 152);
