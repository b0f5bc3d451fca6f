-- Example data for the abnormal attendance push (AbnormalPushTask): three employees with users,
-- Wang Wu the direct superior of Zhang San, two attendance files, three exception items, one
-- preset push rule (this and last month; late and early leave; to the employee and the direct
-- superior) and exception records of the last two days. Dates are relative to today.
DELETE FROM t_bos_user WHERE fid IN (9701, 9702, 9703);
INSERT INTO t_bos_user (fid, fnumber, fname) VALUES (9701, 'U01', 'Zhang San'), (9702, 'U02', 'Li Si'),
    (9703, 'U03', 'Wang Wu');
DELETE FROM t_hrpi_employee WHERE fid IN (7701, 7702, 7703);
INSERT INTO t_hrpi_employee (fid, fboid, fnumber, fname, fuserid) VALUES (7701, 7701, 'E01', 'Zhang San', 9701),
    (7702, 7702, 'E02', 'Li Si', 9702), (7703, 7703, 'E03', 'Wang Wu', 9703);
DELETE FROM t_hrpi_empsuperior WHERE fid = 7791;
INSERT INTO t_hrpi_empsuperior (fid, femployeeid, fsuperiorid, fstartdate, fenddate)
    VALUES (7791, 7701, 7703, DATE '2000-01-01', NULL);
DELETE FROM t_wtp_atttag WHERE fid = 7790;
INSERT INTO t_wtp_atttag (fid, fattendstatus) VALUES (7790, '1');
-- attendance files: the file row (id = boid, the current version) and the version in force
DELETE FROM t_wtp_attfilebase WHERE fid IN (7711, 7712, 7721, 7722);
INSERT INTO t_wtp_attfilebase (fid, fboid, femployeeid, fatttagid, fnumber, fname, ftextname, fempnumber,
    fstartdate, fbsed, fbsled, fiscurrentversion) VALUES
    (7711, 7711, 7701, 7790, 'F01', 'Zhang San', 'Zhang San', 'E01', DATE '2020-01-01', DATE '2020-01-01',
     DATE '2999-12-31', '1'),
    (7721, 7711, 7701, 7790, 'F01', 'Zhang San', 'Zhang San', 'E01', DATE '2020-01-01', DATE '2020-01-01',
     DATE '2999-12-31', '0'),
    (7712, 7712, 7702, 7790, 'F02', 'Li Si', 'Li Si', 'E02', DATE '2020-01-01', DATE '2020-01-01',
     DATE '2999-12-31', '1'),
    (7722, 7712, 7702, 7790, 'F02', 'Li Si', 'Li Si', 'E02', DATE '2020-01-01', DATE '2020-01-01',
     DATE '2999-12-31', '0');
DELETE FROM t_wtbd_attitem WHERE fid IN (5701, 5702, 5703);
INSERT INTO t_wtbd_attitem (fid, fboid, fname, funit) VALUES (5701, 5701, 'Late', 'minute'),
    (5702, 5702, 'Early leave', 'minute'), (5703, 5703, 'Absence', 'day');
DELETE FROM t_wtbd_exattribute WHERE fid IN (5711, 5712, 5713);
INSERT INTO t_wtbd_exattribute (fid, fname) VALUES (5711, 'Late arrival'), (5712, 'Early departure'),
    (5713, 'Absent');
DELETE FROM t_wtbs_msgtemplate WHERE fid = 8701;
INSERT INTO t_wtbs_msgtemplate (fid, fnumber, fname, fmsgchannel) VALUES (8701, 'EXPUSH', 'Exception notice', 'mcenter');

DELETE FROM t_wtp_expushrule__messetentity;
DELETE FROM t_wtp_expushrule__pussetentity;
DELETE FROM t_wtp_expushrule;
INSERT INTO t_wtp_expushrule (fid, fnumber, fname, fstatus, fenable, fissyspreset, fpushdatarange, fstartmonth,
    fstartdays, fendmonth, fenddays) VALUES (8801, 'EXR001', 'This and last month', 'C', '1', TRUE, 'A', 'A', '1',
    'B', '29');
INSERT INTO t_wtp_expushrule__messetentity (fid, fparentid, fseq, fattenditemid, fmescontent) VALUES
    (88011, 8801, 1, 5701, 'Late'), (88012, 8801, 2, 5702, 'Early leave');
INSERT INTO t_wtp_expushrule__pussetentity (fid, fparentid, fseq, frecipient, fmsgtemplateid) VALUES
    (88021, 8801, 1, 'A,B', 8701);

-- exception records: Zhang San late twice yesterday and early the day before; Li Si late yesterday,
-- absent (an item the rule does not push) and a late record already confirmed
DELETE FROM t_wtte_exrecord;
INSERT INTO t_wtte_exrecord (fid, femployeeid, fattfileidid, fattfilevidid, fattitemidid, fattitemvidid,
    fexattributeidid, frecorddate, fconfirmstatus, fattitemvalue, fpunchcardpair, fpunchcardpoint) VALUES
    (7801, 7701, 7711, 7721, 5701, 5701, 5711, DATEADD('DAY', -1, CURRENT_DATE), '0', 12, 1, '1'),
    (7802, 7701, 7711, 7721, 5701, 5701, 5711, DATEADD('DAY', -1, CURRENT_DATE), '0', 5, 2, '1'),
    (7803, 7701, 7711, 7721, 5702, 5702, 5712, DATEADD('DAY', -2, CURRENT_DATE), '0', 30, 1, '2'),
    (7804, 7702, 7712, 7722, 5701, 5701, 5711, DATEADD('DAY', -1, CURRENT_DATE), '0', 8, 1, '1'),
    (7805, 7702, 7712, 7722, 5703, 5703, 5713, DATEADD('DAY', -2, CURRENT_DATE), '0', 1, 0, '0'),
    (7806, 7702, 7712, 7722, 5701, 5701, 5711, DATEADD('DAY', -2, CURRENT_DATE), '1', 3, 1, '1');
DELETE FROM t_wtte_expushrecord;
DELETE FROM t_wtte_epblockrecord;
