-- History clean-up tasks, bill calculation retry task, count message records, migration of
-- imported daily and period attendance records. Composable: each table is created with its key
-- alone and each column is added if missing.

-- daily attendance record history and its item details (RecordCleanTask)
CREATE TABLE IF NOT EXISTS t_wtte_attrecordbasehis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecordbasehis ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_attrecordbasehis ADD COLUMN IF NOT EXISTS fowndate DATE;
ALTER TABLE t_wtte_attrecordbasehis ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
CREATE TABLE IF NOT EXISTS t_wtte_attrecorddetailhis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecorddetailhis ADD COLUMN IF NOT EXISTS fmid BIGINT COMMENT 'attmain:wtte_attrecordbasehis';
ALTER TABLE t_wtte_attrecorddetailhis ADD COLUMN IF NOT EXISTS fowndate DATE;

-- period attendance record history and its item details (RecordCleanTask)
CREATE TABLE IF NOT EXISTS t_wtte_atttotalbasehis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fperattperiodid BIGINT;
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fperperiodbegindate DATE;
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fperperiodenddate DATE;
ALTER TABLE t_wtte_atttotalbasehis ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
CREATE TABLE IF NOT EXISTS t_wtte_atttotaldetailhis (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotaldetailhis ADD COLUMN IF NOT EXISTS fmid BIGINT COMMENT 'attmain:wtte_atttotalbasehis';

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

-- migration of imported daily records: the imported rows are daily records whose item results are
-- still a text (attresultstr_tag, "number:value,..."); each becomes a record with its detail rows
CREATE TABLE IF NOT EXISTS t_wtte_attrecordbase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'employeeid:hrpi_employee';
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS forgid BIGINT;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fowndate DATE;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fsourcesyskey VARCHAR(255);
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fjobvid BIGINT;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fdepartmentvid BIGINT;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fattfilevidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS faffiliateadminorgvid BIGINT;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fassignment BIGINT;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fperattperiodid BIGINT;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fattperattperiodid VARCHAR(100);
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fattperattperiodpk BIGINT;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fperperiodbegindate DATE;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fperperiodenddate DATE;
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fattresultstr_tag VARCHAR(4000);
CREATE TABLE IF NOT EXISTS t_wtte_attrecorddetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fmid BIGINT COMMENT 'attmain:wtte_attrecordbase';
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fowndate DATE;
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fattitemid BIGINT COMMENT 'attitemid:wtbd_attitem';
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fattitemvid BIGINT;
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fattitemtype VARCHAR(10);
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fvalue DECIMAL(23, 10);
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fvaluesecond DECIMAL(23, 10);
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fvaluestring VARCHAR(255);
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fvaluelong DECIMAL(23, 10);

-- migration of imported period records: the imported rows are attendance totals with their item
-- results as a text; perattperiodid is the attendance period, departmentvid an admin org version
CREATE TABLE IF NOT EXISTS t_wtte_atttotalbase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'employeeid:hrpi_employee';
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS forgid BIGINT;
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fperattperiodidid BIGINT COMMENT 'wtp_attperiodentry';
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fattperattperiodid VARCHAR(100);
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fattperattperiodpk BIGINT;
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fperperiodbegindate DATE;
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fperperiodenddate DATE;
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fattfileid BIGINT;
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fattfilevidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fdepartmentvidid BIGINT COMMENT 'haos_adminorghr';
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fjobvid BIGINT;
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fattresultstr_tag VARCHAR(4000);
CREATE TABLE IF NOT EXISTS t_wtte_atttotaldetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fmid BIGINT COMMENT 'attmain:wtte_atttotalbase';
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fperattperiodid BIGINT;
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fattitemid BIGINT COMMENT 'attitemid:wtbd_attitem';
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fattitemvid BIGINT;
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fattitemtype VARCHAR(10);
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fvaluelong DECIMAL(23, 10);

-- history versions of attendance items, jobs and admin orgs (boid: the record, bsed/bsled: dates in
-- force, datastatus and iscurrentversion as read by WTCHisServiceHelper); assignments
CREATE TABLE IF NOT EXISTS t_wtbd_attitem (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fbsled DATE;
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fdatastatus VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fiscurrentversion VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS funit VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fdataaccuracy INT;
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fprecisiontail VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fitemtype VARCHAR(10);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fisorginattitem VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_hbjm_jobhr (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hbjm_jobhr ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_hbjm_jobhr ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_hbjm_jobhr ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_hbjm_jobhr ADD COLUMN IF NOT EXISTS fbsled DATE;
ALTER TABLE t_hbjm_jobhr ADD COLUMN IF NOT EXISTS fdatastatus VARCHAR(10);
ALTER TABLE t_hbjm_jobhr ADD COLUMN IF NOT EXISTS fiscurrentversion VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_haos_adminorghr (fid BIGINT PRIMARY KEY);
ALTER TABLE t_haos_adminorghr ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_haos_adminorghr ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_haos_adminorghr ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_haos_adminorghr ADD COLUMN IF NOT EXISTS fbsled DATE;
ALTER TABLE t_haos_adminorghr ADD COLUMN IF NOT EXISTS fdatastatus VARCHAR(10);
ALTER TABLE t_haos_adminorghr ADD COLUMN IF NOT EXISTS fiscurrentversion VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_hrpi_assignment (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hrpi_assignment ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_hrpi_assignment ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_hrpi_assignment ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_hrpi_assignment ADD COLUMN IF NOT EXISTS fbsled DATE;
-- the job of an attendance file version (read when an imported period record names none)
CREATE TABLE IF NOT EXISTS t_wtp_attfilebase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fjobid BIGINT COMMENT 'hbjm_jobhr';

-- item number conversion rule of the migration: tlb_tag holds "from:to" lines
CREATE TABLE IF NOT EXISTS t_isc_value_conver_rule (fid BIGINT PRIMARY KEY);
ALTER TABLE t_isc_value_conver_rule ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_isc_value_conver_rule ADD COLUMN IF NOT EXISTS ftlb_tag VARCHAR(4000);
