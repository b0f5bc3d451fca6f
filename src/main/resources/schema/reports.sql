-- Attendance record reports: the account records and account periods that the account reports
-- query, the stored calculation steps that the step page looks for, and the vacation bill fields
-- that the quota ledger opens. Composable: each table is created with its key alone and each
-- column is added if missing.

-- account records (AccmtRecordService): one item value of an attendance file on a day
CREATE TABLE IF NOT EXISTS t_wtte_accmtrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS forgid BIGINT;
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fattfilevidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS femployeeidid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fperattperiodid BIGINT;
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fowndate DATE;
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fattitemidid BIGINT COMMENT 'wtbd_attitem';
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fattitemvidid BIGINT COMMENT 'wtbd_attitem';
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fattitemtype VARCHAR(10);
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fvaluelong DECIMAL(23, 10);
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fversionid VARCHAR(255);
ALTER TABLE t_wtte_accmtrecord ADD COLUMN IF NOT EXISTS fsourceattitemids VARCHAR(255);

-- account periods (AccmtRecordService.getPeriodFilter): an account's span and where it comes from
CREATE TABLE IF NOT EXISTS t_wtte_accmtperiod (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_accmtperiod ADD COLUMN IF NOT EXISTS fdatasource VARCHAR(10);
ALTER TABLE t_wtte_accmtperiod ADD COLUMN IF NOT EXISTS faccmtstartdate DATE;
ALTER TABLE t_wtte_accmtperiod ADD COLUMN IF NOT EXISTS faccmtenddate DATE;
ALTER TABLE t_wtte_accmtperiod ADD COLUMN IF NOT EXISTS forgid BIGINT;
ALTER TABLE t_wtte_accmtperiod ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_accmtperiod ADD COLUMN IF NOT EXISTS fattitemid BIGINT;

-- stored calculation steps of an employee's day in one calculation version
CREATE TABLE IF NOT EXISTS t_wtte_datajson (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_datajson ADD COLUMN IF NOT EXISTS femployeeid BIGINT;
ALTER TABLE t_wtte_datajson ADD COLUMN IF NOT EXISTS fowndate DATE;
ALTER TABLE t_wtte_datajson ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);

-- daily and period records as the record reports' links read them: a record's calculation version,
-- and an item detail's date and the source items of its stored steps (AttRecordService)
CREATE TABLE IF NOT EXISTS t_wtte_attrecordbase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fversionid VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_wtte_attrecorddetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fsourceattitemids VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_wtte_atttotalbase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fversionid VARCHAR(255);
CREATE TABLE IF NOT EXISTS t_wtte_atttotaldetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fowndate DATE;
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fsourceattitemids VARCHAR(255);

-- vacation bills (QTViewHelper.genShowVaBillPage): a change bill shares its original's originalid
CREATE TABLE IF NOT EXISTS t_wtabm_vaapply (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtabm_vaapply ADD COLUMN IF NOT EXISTS fbillno VARCHAR(255);
ALTER TABLE t_wtabm_vaapply ADD COLUMN IF NOT EXISTS foriginalid BIGINT;
ALTER TABLE t_wtabm_vaapply ADD COLUMN IF NOT EXISTS fischange VARCHAR(10);
ALTER TABLE t_wtabm_vaapply ADD COLUMN IF NOT EXISTS fbillstatus VARCHAR(10);
