-- Attendance calculation and quota tasks, and the task framework's stores of the task
-- categories in taskconfig/wtctask.properties. Composable: each table is created with its key
-- alone and each column is added if missing.

CREATE TABLE IF NOT EXISTS t_bos_org (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_wtp_accountplan (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_wtp_attfilebase (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_hrpi_employee (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_wtp_atttag (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_hrpi_empposorgrel (fid BIGINT PRIMARY KEY);

-- what the tasks read of the attendance files (one row per version), their tags and the plans
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fatttagid BIGINT COMMENT 'wtp_atttag';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fempposorgrelid BIGINT COMMENT 'hrpi_empposorgrel';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fstartdate DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fenddate DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fbsled DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fusablestatus VARCHAR(10);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fiscurrentversion VARCHAR(10);
ALTER TABLE t_wtp_atttag ADD COLUMN IF NOT EXISTS fattendstatus VARCHAR(10);
ALTER TABLE t_wtp_accountplan ADD COLUMN IF NOT EXISTS fplantype VARCHAR(10);
ALTER TABLE t_wtp_accountplan ADD COLUMN IF NOT EXISTS fisdefault VARCHAR(10);

-- attendance calculation results: one per calculation task, its id is the task id
CREATE TABLE IF NOT EXISTS t_wtte_calresult (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS ftaskidid BIGINT COMMENT 'wtte_tietask';
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fbegindate TIMESTAMP;
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fenddate TIMESTAMP;
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fsavestep BOOLEAN;
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fplanidid BIGINT COMMENT 'wtp_accountplan';
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fbacktrack BOOLEAN;
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fevaproperty VARCHAR(10);
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS ftietaskstatus VARCHAR(10);
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fbillcal BOOLEAN;
ALTER TABLE t_wtte_calresult ADD COLUMN IF NOT EXISTS fcalstatus VARCHAR(10);

-- quota accounting results (account mode C), with the fixed and B-gentype quota types they cover
CREATE TABLE IF NOT EXISTS t_wtte_qtcalculate (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS ftaskidid BIGINT COMMENT 'wtte_qttietask';
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS fbegindate DATE;
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS fenddate DATE;
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS fsavestep BOOLEAN;
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS fplanidid BIGINT COMMENT 'wtp_accountplan';
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS ftieplanidid BIGINT COMMENT 'wtp_accountplan';
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_qtcalculate ADD COLUMN IF NOT EXISTS ftietaskstatus VARCHAR(10);

CREATE TABLE IF NOT EXISTS t_wtte_qtcalculate__qttype (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtcalculate__qttype ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_qtcalculate__qttype ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_qtcalculate__qttype ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtp_qttype';

CREATE TABLE IF NOT EXISTS t_wtte_qtcalculate__dyqttype (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtcalculate__dyqttype ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_qtcalculate__dyqttype ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_qtcalculate__dyqttype ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtp_qttype';

-- quota deduction results (account mode B), with the fixed and B-gentype quota types they cover
CREATE TABLE IF NOT EXISTS t_wtte_qtdccalculate (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS ftaskidid BIGINT COMMENT 'wtte_qttietask';
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS fbegindate DATE;
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS fenddate DATE;
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS fsavestep BOOLEAN;
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS fplanidid BIGINT COMMENT 'wtp_accountplan';
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS ftieplanidid BIGINT COMMENT 'wtp_accountplan';
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_qtdccalculate ADD COLUMN IF NOT EXISTS ftietaskstatus VARCHAR(10);

CREATE TABLE IF NOT EXISTS t_wtte_qtdccalculate__qttype (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtdccalculate__qttype ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_qtdccalculate__qttype ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_qtdccalculate__qttype ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtp_qttype';

CREATE TABLE IF NOT EXISTS t_wtte_qtdccalculate__dyqttype (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qtdccalculate__dyqttype ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_qtdccalculate__dyqttype ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtte_qtdccalculate__dyqttype ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtp_qttype';

-- quota types
CREATE TABLE IF NOT EXISTS t_wtp_qttype (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_qttype ADD COLUMN IF NOT EXISTS fnumber VARCHAR(100);
ALTER TABLE t_wtp_qttype ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtp_qttype ADD COLUMN IF NOT EXISTS fstatus VARCHAR(10);
ALTER TABLE t_wtp_qttype ADD COLUMN IF NOT EXISTS fenable VARCHAR(10);
ALTER TABLE t_wtp_qttype ADD COLUMN IF NOT EXISTS fuseorgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtp_qttype ADD COLUMN IF NOT EXISTS fctrlstrategy VARCHAR(10);
ALTER TABLE t_wtp_qttype ADD COLUMN IF NOT EXISTS fgentype VARCHAR(10);

-- task framework, category wtte_tie: main tasks, sub-tasks (shards) and details (one per attendance file)
CREATE TABLE IF NOT EXISTS t_wtte_tietask (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS ftaskstatus VARCHAR(10);
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS fsource VARCHAR(10);
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS ftrial BOOLEAN;
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS ftaskdesc VARCHAR(255);
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS fappid VARCHAR(100);
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS fstartdate TIMESTAMP;
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS fenddate TIMESTAMP;
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS ferrcause VARCHAR(4000);
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS fparams CLOB;
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS ftotalattfile INT;
ALTER TABLE t_wtte_tietask ADD COLUMN IF NOT EXISTS ftotalattperson INT;

CREATE TABLE IF NOT EXISTS t_wtte_tiesubtask (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS ftaskid BIGINT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS fsubtaskstatus VARCHAR(10);
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS fstartdate TIMESTAMP;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS fenddate TIMESTAMP;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS frefreshtime TIMESTAMP;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS ftotalattfile INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS ftotalattperson INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS fsucceedattfile INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS ffailedattfile INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS frunattfile INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS fnotrunattfile INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS fsucceedattperson INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS ffailedattperson INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS frunattperson INT;
ALTER TABLE t_wtte_tiesubtask ADD COLUMN IF NOT EXISTS fnotrunattperson INT;

CREATE TABLE IF NOT EXISTS t_wtte_tietaskdetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS ftaskid BIGINT;
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS fsubtaskid BIGINT;
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS fattfileid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS fattfileboidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS fatttagid BIGINT COMMENT 'wtp_atttag';
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS ftaskdetailstate VARCHAR(10);
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS fexinfo VARCHAR(4000);
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS frealcalstartdate TIMESTAMP;
ALTER TABLE t_wtte_tietaskdetail ADD COLUMN IF NOT EXISTS frealcalenddate TIMESTAMP;

-- task framework, category wtte_qttie: main tasks, sub-tasks (shards) and details (one per attendance file)
CREATE TABLE IF NOT EXISTS t_wtte_qttietask (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS ftaskstatus VARCHAR(10);
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS fsource VARCHAR(10);
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS ftrial BOOLEAN;
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS ftaskdesc VARCHAR(255);
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS fappid VARCHAR(100);
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS fstartdate TIMESTAMP;
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS fenddate TIMESTAMP;
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS ferrcause VARCHAR(4000);
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS fparams CLOB;
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS ftotalattfile INT;
ALTER TABLE t_wtte_qttietask ADD COLUMN IF NOT EXISTS ftotalattperson INT;

CREATE TABLE IF NOT EXISTS t_wtte_qttiesubtask (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS ftaskid BIGINT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS fsubtaskstatus VARCHAR(10);
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS fstartdate TIMESTAMP;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS fenddate TIMESTAMP;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS frefreshtime TIMESTAMP;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS ftotalattfile INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS ftotalattperson INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS fsucceedattfile INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS ffailedattfile INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS frunattfile INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS fnotrunattfile INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS fsucceedattperson INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS ffailedattperson INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS frunattperson INT;
ALTER TABLE t_wtte_qttiesubtask ADD COLUMN IF NOT EXISTS fnotrunattperson INT;

CREATE TABLE IF NOT EXISTS t_wtte_qttietaskdetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS ftaskid BIGINT;
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS fsubtaskid BIGINT;
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS fattfileid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS fattfileboidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS fatttagid BIGINT COMMENT 'wtp_atttag';
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS ftaskdetailstate VARCHAR(10);
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS fexinfo VARCHAR(4000);
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS frealcalstartdate TIMESTAMP;
ALTER TABLE t_wtte_qttietaskdetail ADD COLUMN IF NOT EXISTS frealcalenddate TIMESTAMP;

-- task framework, category wtte_settle: main tasks, sub-tasks (shards) and details (one per attendance file)
CREATE TABLE IF NOT EXISTS t_wtte_settletask (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS fversion VARCHAR(255);
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS ftaskstatus VARCHAR(10);
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS fsource VARCHAR(10);
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS ftrial BOOLEAN;
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS ftaskdesc VARCHAR(255);
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS fcreator BIGINT;
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS fappid VARCHAR(100);
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS fstartdate TIMESTAMP;
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS fenddate TIMESTAMP;
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS ferrcause VARCHAR(4000);
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS fparams CLOB;
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS ftotalattfile INT;
ALTER TABLE t_wtte_settletask ADD COLUMN IF NOT EXISTS ftotalattperson INT;

CREATE TABLE IF NOT EXISTS t_wtte_settlesubtask (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS ftaskid BIGINT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS fsubtaskstatus VARCHAR(10);
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS fstartdate TIMESTAMP;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS fenddate TIMESTAMP;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS frefreshtime TIMESTAMP;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS ftotalattfile INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS ftotalattperson INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS fsucceedattfile INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS ffailedattfile INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS frunattfile INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS fnotrunattfile INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS fsucceedattperson INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS ffailedattperson INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS frunattperson INT;
ALTER TABLE t_wtte_settlesubtask ADD COLUMN IF NOT EXISTS fnotrunattperson INT;

CREATE TABLE IF NOT EXISTS t_wtte_settletaskdetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS ftaskid BIGINT;
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS fsubtaskid BIGINT;
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS fattfileid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS fattfileboidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS fatttagid BIGINT COMMENT 'wtp_atttag';
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS forgid BIGINT COMMENT 'bos_org';
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS ftaskdetailstate VARCHAR(10);
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS fexinfo VARCHAR(4000);
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS frealcalstartdate TIMESTAMP;
ALTER TABLE t_wtte_settletaskdetail ADD COLUMN IF NOT EXISTS frealcalenddate TIMESTAMP;
