-- Day-detail and period revision: the revision bills, their entry rows and the data the
-- import, the entry forms and the save checks read. Shared tables get their key alone, then each
-- column if it is missing.

-- attendance items: number, unit, type, whether original, stored and enabled, the current version,
-- the first day in force and the last; the name is a multi-language text
CREATE TABLE IF NOT EXISTS t_wtbd_attitem (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
COMMENT ON COLUMN t_wtbd_attitem.fname IS 'multilang';
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS funit VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fitemtype VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fisorginattitem VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fissave VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fenable VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fiscurrentversion VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS ffirstbsed DATE;
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fbsled DATE;

-- attendance file versions (see sibling-lookups.sql) as the revision reads them, employees' numbers, tags
CREATE TABLE IF NOT EXISTS t_wtp_attfilebase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fatttagid BIGINT COMMENT 'wtp_atttag';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fstartdate DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fenddate DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fbsled DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fusablestatus VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_hrpi_employee (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hrpi_employee ADD COLUMN IF NOT EXISTS fempnumber VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_wtp_atttag (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_atttag ADD COLUMN IF NOT EXISTS fattendstatus VARCHAR(10);

-- attendance state of a file (sibling module): its frozen range, and the dates the state service reads
CREATE TABLE IF NOT EXISTS t_wtp_attstateinfo (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffileboidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS faccountto DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS flockto DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS fstorageto DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffrozenstartdate DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffrozenenddate DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS fallowreaccounttime TIMESTAMP;

-- revision bills: trim (value), reset and move (source and target item) of day details, and the
-- period reset; status 'A' saved, 'B' submitted, 'C' audited. Each entry row names a file (its
-- boid), a date range, its items (a multi-select, t_..__entryentity__attitem, except on the move),
-- the unit, and the reason a save check failed
CREATE TABLE IF NOT EXISTS t_wtte_daydetailtrim (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255),
    fstatus VARCHAR(10), forgid BIGINT COMMENT 'bos_org', frevisionstartdate DATE, frevisionenddate DATE);
CREATE TABLE IF NOT EXISTS t_wtte_daydetailtrim__entryentity (fid BIGINT PRIMARY KEY, fparentid BIGINT,
    fseq INT, fattfilebaseid BIGINT COMMENT 'wtp_attfilebase', fstartdate DATE, fenddate DATE,
    fvalue DECIMAL(23, 10), fitemunit VARCHAR(10), ffailreason VARCHAR(1000));
CREATE TABLE IF NOT EXISTS t_wtte_daydetailtrim__entryentity__attitem (fid BIGINT PRIMARY KEY,
    fparentid BIGINT, ffbasedataidid BIGINT COMMENT 'wtbd_attitem');

CREATE TABLE IF NOT EXISTS t_wtte_daydetailreset (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255),
    fstatus VARCHAR(10), forgid BIGINT COMMENT 'bos_org', frevisionstartdate DATE, frevisionenddate DATE);
CREATE TABLE IF NOT EXISTS t_wtte_daydetailreset__entryentity (fid BIGINT PRIMARY KEY, fparentid BIGINT,
    fseq INT, fattfilebaseid BIGINT COMMENT 'wtp_attfilebase', fstartdate DATE, fenddate DATE,
    fvalue DECIMAL(23, 10), fitemunit VARCHAR(10), ffailreason VARCHAR(1000));
CREATE TABLE IF NOT EXISTS t_wtte_daydetailreset__entryentity__attitem (fid BIGINT PRIMARY KEY,
    fparentid BIGINT, ffbasedataidid BIGINT COMMENT 'wtbd_attitem');

CREATE TABLE IF NOT EXISTS t_wtte_daydetailmove (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255),
    fstatus VARCHAR(10), forgid BIGINT COMMENT 'bos_org', frevisionstartdate DATE, frevisionenddate DATE);
CREATE TABLE IF NOT EXISTS t_wtte_daydetailmove__entryentity (fid BIGINT PRIMARY KEY, fparentid BIGINT,
    fseq INT, fattfilebaseid BIGINT COMMENT 'wtp_attfilebase', fstartdate DATE, fenddate DATE,
    fattitemid BIGINT COMMENT 'wtbd_attitem', fattitemtoid BIGINT COMMENT 'wtbd_attitem',
    fvalue DECIMAL(23, 10), fitemunit VARCHAR(10), ffailreason VARCHAR(1000));

CREATE TABLE IF NOT EXISTS t_wtte_periodreset (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255),
    fstatus VARCHAR(10), forgid BIGINT COMMENT 'bos_org', frevisionstartdate DATE, frevisionenddate DATE);
CREATE TABLE IF NOT EXISTS t_wtte_periodreset__entryentity (fid BIGINT PRIMARY KEY, fparentid BIGINT,
    fseq INT, fattfilebaseid BIGINT COMMENT 'wtp_attfilebase', fstartdate DATE, fenddate DATE,
    fitemunit VARCHAR(10), ffailreason VARCHAR(1000));
CREATE TABLE IF NOT EXISTS t_wtte_periodreset__entryentity__attitem (fid BIGINT PRIMARY KEY,
    fparentid BIGINT, ffbasedataidid BIGINT COMMENT 'wtbd_attitem');
