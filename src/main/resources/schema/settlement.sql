-- Attendance settlement (settle/): the settlement records and their forms' entries, the settle
-- info of each personal attendance period and its history, the state change log, and the
-- sibling modules' tables that settlement reads or moves (attendance state, file period schedule).
-- Tables that other scripts use too are created with their key alone; each column is added if missing.

-- settlement records: task (the settle task), settletype '1'..'6' (freeze, unfreeze, seal, unseal,
-- lock, unlock), settlemode '1' by period / '2' by person, settlestatus '1' in settlement
CREATE TABLE IF NOT EXISTS t_wtte_settle (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS ftaskid BIGINT COMMENT 'wtte_settletask';
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fsettlestatus VARCHAR(10);
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fsettletype VARCHAR(10);
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fsettlemode VARCHAR(10);
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fsettleperiodid BIGINT COMMENT 'wtp_attperiodentry';
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fspecifydate DATE;
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fbyorg BOOLEAN;
ALTER TABLE t_wtte_settle ADD COLUMN IF NOT EXISTS fbyperson BOOLEAN;
-- by org: admin orgs (orgtype haos_adminorghrf7) and the files left out of each
CREATE TABLE IF NOT EXISTS t_wtte_settle__orgentry (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settle__orgentry ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_settle__orgentry ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_settle__orgentry ADD COLUMN IF NOT EXISTS forgtype VARCHAR(100);
ALTER TABLE t_wtte_settle__orgentry ADD COLUMN IF NOT EXISTS forgclassid BIGINT COMMENT 'haos_adminorghr';
CREATE TABLE IF NOT EXISTS t_wtte_settle__orgentry__experson (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settle__orgentry__experson ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_settle__orgentry__experson ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_settle__orgentry__experson ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtp_attfilebase';
-- by person: the chosen file versions
CREATE TABLE IF NOT EXISTS t_wtte_settle__personentry (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settle__personentry ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_settle__personentry ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_settle__personentry ADD COLUMN IF NOT EXISTS fattfilebaseid BIGINT COMMENT 'wtp_attfilebase';
-- by period: the chosen attendance periods
CREATE TABLE IF NOT EXISTS t_wtte_settle__periodentry (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settle__periodentry ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_settle__periodentry ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_settle__periodentry ADD COLUMN IF NOT EXISTS fperiodnumberid BIGINT COMMENT 'wtp_attperiodentry';

-- the lock and unlock settlement form: lockway '1' by period / '2' by exact date; its org, excluded
-- and chosen persons as on wtte_settle
CREATE TABLE IF NOT EXISTS t_wtte_settlelock (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS fsettletype VARCHAR(10);
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS fsettlemode VARCHAR(10);
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS fsettleperiodid BIGINT COMMENT 'wtp_attperiodentry';
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS flockway VARCHAR(10);
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS flockbegindate DATE;
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS flockenddate DATE;
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS fbyorg BOOLEAN;
ALTER TABLE t_wtte_settlelock ADD COLUMN IF NOT EXISTS fbyperson BOOLEAN;
CREATE TABLE IF NOT EXISTS t_wtte_settlelock__periodentry (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settlelock__periodentry ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_settlelock__periodentry ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_settlelock__periodentry ADD COLUMN IF NOT EXISTS fperiodnumberid BIGINT COMMENT 'wtp_attperiodentry';
CREATE TABLE IF NOT EXISTS t_wtte_settlelock__orgentry (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settlelock__orgentry ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_settlelock__orgentry ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_settlelock__orgentry ADD COLUMN IF NOT EXISTS forgtype VARCHAR(100);
ALTER TABLE t_wtte_settlelock__orgentry ADD COLUMN IF NOT EXISTS forgclassid BIGINT COMMENT 'haos_adminorghr';
CREATE TABLE IF NOT EXISTS t_wtte_settlelock__orgentry__experson (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settlelock__orgentry__experson ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_settlelock__orgentry__experson ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_settlelock__orgentry__experson ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtp_attfilebase';
CREATE TABLE IF NOT EXISTS t_wtte_settlelock__personentry (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settlelock__personentry ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_settlelock__personentry ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_settlelock__personentry ADD COLUMN IF NOT EXISTS fattfilebaseid BIGINT COMMENT 'wtp_attfilebase';

-- settle info of each personal period (perattperiod: its text id) and its history rows;
-- frozen/storage status '1'/'0', lockstatus '1' locked, '2' unlocked, '3' partly; users are ids
CREATE TABLE IF NOT EXISTS t_wtte_settleinfo (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_wtte_settleinfohis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fperattperiod VARCHAR(100);
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fattperattperiodpk BIGINT;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS ftaskdetail BIGINT;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fattfileid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fattperiod BIGINT;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fstartdate DATE;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fenddate DATE;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fbusstatus VARCHAR(10);
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS ffrozenstatus VARCHAR(10);
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS ffrozendate TIMESTAMP;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS ffrozenuser BIGINT;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS flockstatus VARCHAR(10);
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS flockdate TIMESTAMP;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS flockuser BIGINT;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fstoragestatus VARCHAR(10);
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fstoragedate TIMESTAMP;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fstorageuser BIGINT;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fmodifier BIGINT;
ALTER TABLE t_wtte_settleinfo ADD COLUMN IF NOT EXISTS fmodifytime TIMESTAMP;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fperattperiod VARCHAR(100);
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fattperattperiodpk BIGINT;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS ftaskdetail BIGINT;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fattfileid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fattperiod BIGINT;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fstartdate DATE;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fenddate DATE;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fbusstatus VARCHAR(10);
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS ffrozenstatus VARCHAR(10);
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS ffrozendate TIMESTAMP;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS ffrozenuser BIGINT;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS flockstatus VARCHAR(10);
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS flockdate TIMESTAMP;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS flockuser BIGINT;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fstoragestatus VARCHAR(10);
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fstoragedate TIMESTAMP;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fstorageuser BIGINT;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fmodifier BIGINT;
ALTER TABLE t_wtte_settleinfohis ADD COLUMN IF NOT EXISTS fmodifytime TIMESTAMP;

-- the log of each file state that a settle task detail saved
CREATE TABLE IF NOT EXISTS t_wtte_attstaterecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attstaterecord ADD COLUMN IF NOT EXISTS faccountto DATE;
ALTER TABLE t_wtte_attstaterecord ADD COLUMN IF NOT EXISTS flockto DATE;
ALTER TABLE t_wtte_attstaterecord ADD COLUMN IF NOT EXISTS fstorageto DATE;
ALTER TABLE t_wtte_attstaterecord ADD COLUMN IF NOT EXISTS ffrozenstartdate DATE;
ALTER TABLE t_wtte_attstaterecord ADD COLUMN IF NOT EXISTS ffrozenenddate DATE;
ALTER TABLE t_wtte_attstaterecord ADD COLUMN IF NOT EXISTS ftaskdetail BIGINT;
ALTER TABLE t_wtte_attstaterecord ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_attstaterecord ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;

-- attendance state of each file (fileboid: the file): calculated, locked and stored up to, frozen range
CREATE TABLE IF NOT EXISTS t_wtp_attstateinfo (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffileboidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS faccountto DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS flockto DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS fstorageto DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffrozenstartdate DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffrozenenddate DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS fallowreaccounttime DATE;

-- a file's attendance period scheme over time (attfileid: the file boid, attfilevid: its version)
CREATE TABLE IF NOT EXISTS t_wtp_attfileperiod (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attfileperiod ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtp_attfileperiod ADD COLUMN IF NOT EXISTS fattfilevid BIGINT;
ALTER TABLE t_wtp_attfileperiod ADD COLUMN IF NOT EXISTS fperiodid BIGINT COMMENT 'wtp_attperiod';
ALTER TABLE t_wtp_attfileperiod ADD COLUMN IF NOT EXISTS fstartdate DATE;
ALTER TABLE t_wtp_attfileperiod ADD COLUMN IF NOT EXISTS fenddate DATE;

-- period records: whether a personal period (attperattperiodid) of a file version has one
CREATE TABLE IF NOT EXISTS t_wtte_atttotalbase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fattperattperiodid VARCHAR(100);
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fattfilevidid BIGINT COMMENT 'wtp_attfilebase';
