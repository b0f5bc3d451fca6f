-- History clean-up tasks, bill calculation retry task, count message records, migration of
-- imported daily and period attendance records. Composable: each table is created with its key
-- alone and each column is added if missing.

-- daily attendance record history and its item details (RecordCleanTask)
CREATE TABLE IF NOT EXISTS t_wtte_attrecordbasehis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecordbasehis ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_attrecordbasehis ADD COLUMN IF NOT EXISTS fowndate DATE;
ALTER TABLE t_wtte_attrecordbasehis ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
CREATE TABLE IF NOT EXISTS t_wtte_attrecorddetailhis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecorddetailhis ADD COLUMN IF NOT EXISTS fattmainid BIGINT COMMENT 'wtte_attrecordbasehis';
ALTER TABLE t_wtte_attrecorddetailhis ADD COLUMN IF NOT EXISTS fowndate DATE;

-- period attendance record history and its item details (RecordCleanTask)
CREATE TABLE IF NOT EXISTS t_wtte_atttotalbasehis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fperattperiodid BIGINT;
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fperperiodbegindate DATE;
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fperperiodenddate DATE;
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
CREATE TABLE IF NOT EXISTS t_wtte_atttotaldetailhis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotaldetailhis ADD COLUMN IF NOT EXISTS fattmainid BIGINT COMMENT 'wtte_atttotalbasehis';

-- log of the record clean-up runs
CREATE TABLE IF NOT EXISTS t_wtte_recordcleanlog (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_recordcleanlog ADD COLUMN IF NOT EXISTS fstarttime TIMESTAMP;
ALTER TABLE t_wtte_recordcleanlog ADD COLUMN IF NOT EXISTS fendtime TIMESTAMP;
ALTER TABLE t_wtte_recordcleanlog ADD COLUMN IF NOT EXISTS fmaxhisversion INT;

-- accumulated record history: by file and day, and by file, cycle set and period (AccmtRecordCleanTask)
CREATE TABLE IF NOT EXISTS t_wtte_accmtrecordhis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_accmtrecordhis ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_accmtrecordhis ADD COLUMN IF NOT EXISTS fowndate DATE;
ALTER TABLE t_wtte_accmtrecordhis ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
CREATE TABLE IF NOT EXISTS t_wtte_accmtperiodhis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_accmtperiodhis ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_accmtperiodhis ADD COLUMN IF NOT EXISTS fcycsetid BIGINT;
ALTER TABLE t_wtte_accmtperiodhis ADD COLUMN IF NOT EXISTS fperiodnum INT;
ALTER TABLE t_wtte_accmtperiodhis ADD COLUMN IF NOT EXISTS faccmtenddate DATE;
ALTER TABLE t_wtte_accmtperiodhis ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;

-- incremental calculation logs of bills and the vacation bills (BillTrialCalRetryTask)
CREATE TABLE IF NOT EXISTS t_wtte_billincrcalclog (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_billincrcalclog ADD COLUMN IF NOT EXISTS fbillid BIGINT;
ALTER TABLE t_wtte_billincrcalclog ADD COLUMN IF NOT EXISTS fcalcstatus VARCHAR(10);
ALTER TABLE t_wtte_billincrcalclog ADD COLUMN IF NOT EXISTS fretrynum INT;
ALTER TABLE t_wtte_billincrcalclog ADD COLUMN IF NOT EXISTS fmodifytime TIMESTAMP;
CREATE TABLE IF NOT EXISTS t_wtabm_vaapply (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtabm_vaapply ADD COLUMN IF NOT EXISTS fbillno VARCHAR(255);
ALTER TABLE t_wtabm_vaapply ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtabm_vaapply ADD COLUMN IF NOT EXISTS fisdisposable VARCHAR(10);
-- stand-in of the sibling module's message queue: one row per calculation message sent (VaBillService)
CREATE TABLE IF NOT EXISTS t_wtbs_billincrcalcmsg (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtbs_billincrcalcmsg ADD COLUMN IF NOT EXISTS fbillid BIGINT;
ALTER TABLE t_wtbs_billincrcalcmsg ADD COLUMN IF NOT EXISTS fbillno VARCHAR(255);
ALTER TABLE t_wtbs_billincrcalcmsg ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtbs_billincrcalcmsg ADD COLUMN IF NOT EXISTS fsendtime TIMESTAMP;

-- count message records (CountMsgRecordService)
CREATE TABLE IF NOT EXISTS t_wtte_countmsgrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_countmsgrecord ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_countmsgrecord ADD COLUMN IF NOT EXISTS fassigndate DATE;
