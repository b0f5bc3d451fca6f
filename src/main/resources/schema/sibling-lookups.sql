-- Sibling modules' lookups shared by several areas (stand-ins in stubs/kd/wtc/wtbs): attendance
-- files, personal attendance periods, employees, orgs and accounting plans. Tables that other
-- scripts use too are created with their key alone; each column is added if it is missing.

-- attendance file versions: boid is the file, iscurrentversion '1' on the version in force now,
-- startdate/enddate the file's attendance dates, bsed/bsled the dates the version is in force,
-- usablestatus as a text code
CREATE TABLE IF NOT EXISTS t_wtp_attfilebase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fatttagid BIGINT COMMENT 'wtp_atttag';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fadminorgid BIGINT COMMENT 'haos_adminorghr';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS faffiliateadminorgid BIGINT COMMENT 'haos_adminorghr';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fempposorgrelid BIGINT COMMENT 'hrpi_empposorgrel';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fassignmentid BIGINT COMMENT 'hrpi_assignment';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fstartdate DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fenddate DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fbsled DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fusablestatus VARCHAR(10);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fiscurrentversion VARCHAR(10);

-- attendance tags: attendstatus '1' normal
CREATE TABLE IF NOT EXISTS t_wtp_atttag (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_atttag ADD COLUMN IF NOT EXISTS fattendstatus VARCHAR(10);

-- attendance period schemes (used by an org) and their attendance periods (masterid: the scheme)
CREATE TABLE IF NOT EXISTS t_wtp_attperiod (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attperiod ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtp_attperiod ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
CREATE TABLE IF NOT EXISTS t_wtp_attperiodentry (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attperiodentry ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtp_attperiodentry ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtp_attperiodentry ADD COLUMN IF NOT EXISTS fbegindate DATE;
ALTER TABLE t_wtp_attperiodentry ADD COLUMN IF NOT EXISTS fenddate DATE;
ALTER TABLE t_wtp_attperiodentry ADD COLUMN IF NOT EXISTS fmasterid BIGINT;

-- personal attendance periods: the part of an attendance period that a file version spends in it
-- (their storage, lock and frozen states are read from wtte_settleinfo)
CREATE TABLE IF NOT EXISTS t_wtp_perattperiod (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS fperattperiodid VARCHAR(100);
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS fattfileboid BIGINT;
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS fattfilevidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS fperiodentryid BIGINT COMMENT 'wtp_attperiodentry';
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS fperiodid BIGINT COMMENT 'wtp_attperiod';
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS fperattbegindate DATE;
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS fperattenddate DATE;
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS ffirstnotstorage BOOLEAN;
ALTER TABLE t_wtp_perattperiod ADD COLUMN IF NOT EXISTS flaststorage BOOLEAN;

-- employees (boid: the employee that other rows name) and their users
CREATE TABLE IF NOT EXISTS t_bos_user (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_hrpi_employee (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hrpi_employee ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_hrpi_employee ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_hrpi_employee ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_hrpi_employee ADD COLUMN IF NOT EXISTS fuserid BIGINT COMMENT 'bos_user';

-- an employee's direct superior from startdate to enddate (no enddate: still)
CREATE TABLE IF NOT EXISTS t_hrpi_empsuperior (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hrpi_empsuperior ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_hrpi_empsuperior ADD COLUMN IF NOT EXISTS fsuperiorid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_hrpi_empsuperior ADD COLUMN IF NOT EXISTS fstartdate DATE;
ALTER TABLE t_hrpi_empsuperior ADD COLUMN IF NOT EXISTS fenddate DATE;

-- position records, assignments and service records of employees
CREATE TABLE IF NOT EXISTS t_hrpi_empposorgrel (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hrpi_empposorgrel ADD COLUMN IF NOT EXISTS fisdeleted VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_hrpi_assignment (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_hrpi_perserlen (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hrpi_perserlen ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_hrpi_perserlen ADD COLUMN IF NOT EXISTS fassignmentid BIGINT COMMENT 'hrpi_assignment';
ALTER TABLE t_hrpi_perserlen ADD COLUMN IF NOT EXISTS fstartdate DATE;

-- orgs: the HR root org has no parent; HR admin orgs
CREATE TABLE IF NOT EXISTS t_bos_org (fid BIGINT PRIMARY KEY);
ALTER TABLE t_bos_org ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_bos_org ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_bos_org ADD COLUMN IF NOT EXISTS fparentid BIGINT COMMENT 'bos_org';
CREATE TABLE IF NOT EXISTS t_haos_adminorghr (fid BIGINT PRIMARY KEY);

-- accounting plans: plantype 'A' attendance accounting, 'B' quota accounting, 'C' quota deduction;
-- isdefault '1' on the default plan of its type
CREATE TABLE IF NOT EXISTS t_wtp_accountplan (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_accountplan ADD COLUMN IF NOT EXISTS fplantype VARCHAR(10);
ALTER TABLE t_wtp_accountplan ADD COLUMN IF NOT EXISTS fisdefault VARCHAR(10);
