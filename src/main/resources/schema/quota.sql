-- Quota details: the detail, history, step-data (JSON), add, modify, extension, carry
-- and adjustment-record tables of the quota detail jobs, the quota line details of the sibling
-- module, and the columns they read of shared tables (attendance files, persons, state info,
-- quota types, orgs, cycles). Only the fields the quota code reads or writes.

-- shared: attendance files (boid is the file's business id), persons, state info, quota types,
-- organisations and period cycles
CREATE TABLE IF NOT EXISTS t_wtp_attfilebase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fusablestatus VARCHAR(10);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fwtteinfoid BIGINT COMMENT 'wtp_attstateinfo';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS ftextname VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_hrpi_employee (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hrpi_employee ADD COLUMN IF NOT EXISTS fempnumber VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_wtp_attstateinfo (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffileboidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS fstorageto DATE;
CREATE TABLE IF NOT EXISTS t_wtp_qttype (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_qttype ADD COLUMN IF NOT EXISTS fgentype VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_haos_adminorghr (fid BIGINT PRIMARY KEY);
ALTER TABLE t_haos_adminorghr ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_wtbd_cycset (fid BIGINT PRIMARY KEY);

-- quota line details (sibling module): bid is the detail's business id, attfilebo the file boid
CREATE TABLE IF NOT EXISTS t_wtp_qtlinedetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fbid BIGINT;
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fattfileboid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fqttypeidid BIGINT COMMENT 'wtp_qttype';
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'haos_adminorghr';
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fbusstatus VARCHAR(10);
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fsource VARCHAR(10);
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fperiodcircleidid BIGINT COMMENT 'wtbd_cycset';
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fperiodnum INT;
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fcrossenddate DATE;
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fgenstartdate DATE;
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fgenenddate DATE;
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fusestartdate DATE;
ALTER TABLE t_wtp_qtlinedetail ADD COLUMN IF NOT EXISTS fuseenddate DATE;

-- quota details and their history
CREATE TABLE IF NOT EXISTS t_wtte_quotadetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_quotadetail ADD COLUMN IF NOT EXISTS fattfileidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_quotadetail ADD COLUMN IF NOT EXISTS ftype VARCHAR(10);
ALTER TABLE t_wtte_quotadetail ADD COLUMN IF NOT EXISTS fattitemvid BIGINT;
ALTER TABLE t_wtte_quotadetail ADD COLUMN IF NOT EXISTS fperiodnum INT;
ALTER TABLE t_wtte_quotadetail ADD COLUMN IF NOT EXISTS fqttypeidid BIGINT COMMENT 'wtp_qttype';
ALTER TABLE t_wtte_quotadetail ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);
ALTER TABLE t_wtte_quotadetail ADD COLUMN IF NOT EXISTS fsourceattitemids VARCHAR(2000);
CREATE TABLE IF NOT EXISTS t_wtte_quotadetahis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_quotadetahis ADD COLUMN IF NOT EXISTS fattfileidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_quotadetahis ADD COLUMN IF NOT EXISTS ftype VARCHAR(10);
ALTER TABLE t_wtte_quotadetahis ADD COLUMN IF NOT EXISTS fattitemvid BIGINT;
ALTER TABLE t_wtte_quotadetahis ADD COLUMN IF NOT EXISTS fperiodnum INT;
ALTER TABLE t_wtte_quotadetahis ADD COLUMN IF NOT EXISTS fqttypeidid BIGINT COMMENT 'wtp_qttype';
ALTER TABLE t_wtte_quotadetahis ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);
ALTER TABLE t_wtte_quotadetahis ADD COLUMN IF NOT EXISTS fsourceattitemids VARCHAR(2000);

-- stored calculation steps of quota details (attendance file 0 matches any file)
CREATE TABLE IF NOT EXISTS t_wtte_quotadatajson (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_quotadatajson ADD COLUMN IF NOT EXISTS fattfileidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_quotadatajson ADD COLUMN IF NOT EXISTS femployeeid BIGINT;
ALTER TABLE t_wtte_quotadatajson ADD COLUMN IF NOT EXISTS fqttypeid BIGINT;
ALTER TABLE t_wtte_quotadatajson ADD COLUMN IF NOT EXISTS fperiodnum INT;
ALTER TABLE t_wtte_quotadatajson ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);

-- documents that add quota details, one entry per attendance file
CREATE TABLE IF NOT EXISTS t_wtte_quotadetailadd (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_wtte_quotadetailadd__entryentity (fid BIGINT PRIMARY KEY, fparentid BIGINT, fseq INT);
ALTER TABLE t_wtte_quotadetailadd__entryentity ADD COLUMN IF NOT EXISTS fattfilebaseid BIGINT COMMENT 'wtp_attfilebase';

-- quota detail adjustments (modify) and extensions
CREATE TABLE IF NOT EXISTS t_wtte_quotadetailmdfy (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fattfileidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fqttypeidid BIGINT COMMENT 'wtp_qttype';
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fqtdetailidid BIGINT COMMENT 'wtp_qtlinedetail';
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fperiodcircleidid BIGINT COMMENT 'wtbd_cycset';
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fperiodnum INT;
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fsource VARCHAR(10);
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fcrossday DATE;
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fdetailnum VARCHAR(255);
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fqtdetailscope VARCHAR(10);
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fquerymonth DATE;
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fqueryyear DATE;
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fgenstartdate DATE;
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fgenenddate DATE;
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fusestartdate DATE;
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fuseenddate DATE;
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fmdfymethod VARCHAR(10);
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fmdfyvalue DECIMAL(23, 10);
ALTER TABLE t_wtte_quotadetailmdfy ADD COLUMN IF NOT EXISTS fstatus VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_wtte_qtdetailextension (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtdetailextension ADD COLUMN IF NOT EXISTS fattfileidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_qtdetailextension ADD COLUMN IF NOT EXISTS fqttypeidid BIGINT COMMENT 'wtp_qttype';
ALTER TABLE t_wtte_qtdetailextension ADD COLUMN IF NOT EXISTS fqtdetailidid BIGINT COMMENT 'wtp_qtlinedetail';
ALTER TABLE t_wtte_qtdetailextension ADD COLUMN IF NOT EXISTS fperiodcircleidid BIGINT COMMENT 'wtbd_cycset';
ALTER TABLE t_wtte_qtdetailextension ADD COLUMN IF NOT EXISTS fperiodnum INT;
ALTER TABLE t_wtte_qtdetailextension ADD COLUMN IF NOT EXISTS fsource VARCHAR(10);
ALTER TABLE t_wtte_qtdetailextension ADD COLUMN IF NOT EXISTS fcrossday DATE;

-- carry adjustments, carry-down records and adjustment records (detailmdfy: the adjustments, by id)
CREATE TABLE IF NOT EXISTS t_wtte_qtdetailcarryaj (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtdetailcarryaj ADD COLUMN IF NOT EXISTS fattfileidid BIGINT COMMENT 'wtp_attfilebase';
CREATE TABLE IF NOT EXISTS t_wtte_qtcarrydownrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtcarrydownrecord ADD COLUMN IF NOT EXISTS fqtlinedetailid BIGINT COMMENT 'wtp_qtlinedetail';
CREATE TABLE IF NOT EXISTS t_wtte_qtdetailajrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtdetailajrecord ADD COLUMN IF NOT EXISTS fqtlinedetailid BIGINT COMMENT 'wtp_qtlinedetail';
ALTER TABLE t_wtte_qtdetailajrecord ADD COLUMN IF NOT EXISTS fmdfyvalue DECIMAL(23, 10);
CREATE TABLE IF NOT EXISTS t_wtte_qtdetailajrecord__detailmdfy (fid BIGINT PRIMARY KEY, fparentid BIGINT, fseq INT);
ALTER TABLE t_wtte_qtdetailajrecord__detailmdfy ADD COLUMN IF NOT EXISTS ffbasedataid BIGINT;
