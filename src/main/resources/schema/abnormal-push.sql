-- Abnormal attendance push task, exception urging, exception records and confirmations.
-- Composable: each table is created with its key alone and each column is added if missing.

-- employees (the push groups exception records by employee and names them in the message title)
CREATE TABLE IF NOT EXISTS t_hrpi_employee (fid BIGINT PRIMARY KEY);
ALTER TABLE t_hrpi_employee ADD COLUMN IF NOT EXISTS fname VARCHAR(255);

-- users: receivers of the messages
CREATE TABLE IF NOT EXISTS t_bos_user (fid BIGINT PRIMARY KEY);
ALTER TABLE t_bos_user ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_bos_user ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);

-- attendance items (exception items) and exception attributes
CREATE TABLE IF NOT EXISTS t_wtbd_attitem (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtbd_attitem ADD COLUMN IF NOT EXISTS funit VARCHAR(10);
CREATE TABLE IF NOT EXISTS t_wtbd_exattribute (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtbd_exattribute ADD COLUMN IF NOT EXISTS fname VARCHAR(255);

-- attendance files: versions and their business object (boid)
CREATE TABLE IF NOT EXISTS t_wtp_attfilebase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fbsled DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fiscurrentversion VARCHAR(10);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fstartdate DATE;
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS ftextname VARCHAR(255);
ALTER TABLE t_wtp_attfilebase ADD COLUMN IF NOT EXISTS fempnumber VARCHAR(255);

-- message templates of the push and the urging, and the recipient plugins of a push entry
CREATE TABLE IF NOT EXISTS t_wtbs_msgtemplate (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtbs_msgtemplate ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtbs_msgtemplate ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtbs_msgtemplate ADD COLUMN IF NOT EXISTS fmsgchannel VARCHAR(50);
CREATE TABLE IF NOT EXISTS t_wtp_expushplugin (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_expushplugin ADD COLUMN IF NOT EXISTS fclasspath VARCHAR(500);

-- abnormal push rules: date range, exception items with their message text, recipients per template
CREATE TABLE IF NOT EXISTS t_wtp_expushrule (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fstatus VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fenable VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fissyspreset BOOLEAN;
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fpushdatarange VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fstartmonth VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fstartdays VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fendmonth VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fenddays VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fstartweektype VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fstartweek VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fendweektype VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fendweek VARCHAR(10);
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fstepdays INT;
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fincludeday BOOLEAN;
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fincludesat BOOLEAN;
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fincludesun BOOLEAN;
ALTER TABLE t_wtp_expushrule ADD COLUMN IF NOT EXISTS fdatarangeid BIGINT COMMENT 'wtp_expushplugin';
CREATE TABLE IF NOT EXISTS t_wtp_expushrule__messetentity (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_expushrule__messetentity ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtp_expushrule__messetentity ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtp_expushrule__messetentity ADD COLUMN IF NOT EXISTS fattenditemid BIGINT COMMENT 'wtbd_attitem';
ALTER TABLE t_wtp_expushrule__messetentity ADD COLUMN IF NOT EXISTS fmescontent VARCHAR(500);
CREATE TABLE IF NOT EXISTS t_wtp_expushrule__pussetentity (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_expushrule__pussetentity ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtp_expushrule__pussetentity ADD COLUMN IF NOT EXISTS fseq INT;
ALTER TABLE t_wtp_expushrule__pussetentity ADD COLUMN IF NOT EXISTS frecipient VARCHAR(50);
ALTER TABLE t_wtp_expushrule__pussetentity ADD COLUMN IF NOT EXISTS fmsgtemplateid BIGINT COMMENT 'wtbs_msgtemplate';
ALTER TABLE t_wtp_expushrule__pussetentity ADD COLUMN IF NOT EXISTS frecipientpluginid BIGINT COMMENT 'wtp_expushplugin';

-- exception processes: versions (boid, bsed..bsled) and the handling bill types per item or attribute
CREATE TABLE IF NOT EXISTS t_wtp_exhandlebilltype (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_wtp_exprocess (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_exprocess ADD COLUMN IF NOT EXISTS fboid BIGINT;
ALTER TABLE t_wtp_exprocess ADD COLUMN IF NOT EXISTS fbsed DATE;
ALTER TABLE t_wtp_exprocess ADD COLUMN IF NOT EXISTS fbsled DATE;
CREATE TABLE IF NOT EXISTS t_wtp_exprocess__entryentity (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_exprocess__entryentity ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtp_exprocess__entryentity ADD COLUMN IF NOT EXISTS fseq INT;
CREATE TABLE IF NOT EXISTS t_wtp_exprocess__entryentity__attitem (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_exprocess__entryentity__attitem ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtp_exprocess__entryentity__attitem ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtbd_attitem';
CREATE TABLE IF NOT EXISTS t_wtp_exprocess__entryentity__exattribute (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_exprocess__entryentity__exattribute ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtp_exprocess__entryentity__exattribute ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtbd_exattribute';
CREATE TABLE IF NOT EXISTS t_wtp_exprocess__entryentity__action (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_exprocess__entryentity__action ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtp_exprocess__entryentity__action ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtp_exhandlebilltype';

-- urging records: how often one exception (file version, item, punch pair and point, day) was urged
CREATE TABLE IF NOT EXISTS t_wtte_exurgingrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_exurgingrecord ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_exurgingrecord ADD COLUMN IF NOT EXISTS fattfilevidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_exurgingrecord ADD COLUMN IF NOT EXISTS frecorddate DATE;
ALTER TABLE t_wtte_exurgingrecord ADD COLUMN IF NOT EXISTS fattitemidid BIGINT COMMENT 'wtbd_attitem';
ALTER TABLE t_wtte_exurgingrecord ADD COLUMN IF NOT EXISTS fattitemvalue DECIMAL(23, 10);
ALTER TABLE t_wtte_exurgingrecord ADD COLUMN IF NOT EXISTS fpunchcardpair BIGINT;
ALTER TABLE t_wtte_exurgingrecord ADD COLUMN IF NOT EXISTS fpunchcardpoint VARCHAR(50);
ALTER TABLE t_wtte_exurgingrecord ADD COLUMN IF NOT EXISTS furgingcount INT;

-- templates used for urging, per scene
CREATE TABLE IF NOT EXISTS t_wtte_exurgingtemrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_exurgingtemrecord ADD COLUMN IF NOT EXISTS ftplscene BIGINT;
ALTER TABLE t_wtte_exurgingtemrecord ADD COLUMN IF NOT EXISTS fmsgtemplateid BIGINT COMMENT 'wtbs_msgtemplate';
ALTER TABLE t_wtte_exurgingtemrecord ADD COLUMN IF NOT EXISTS furginguserid BIGINT;
ALTER TABLE t_wtte_exurgingtemrecord ADD COLUMN IF NOT EXISTS fcreatorid BIGINT COMMENT 'bos_user';

-- attendance exception records
CREATE TABLE IF NOT EXISTS t_wtte_exrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fattfileidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fattfilevidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fattitemidid BIGINT COMMENT 'wtbd_attitem';
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fattitemvidid BIGINT COMMENT 'wtbd_attitem';
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fexattributeidid BIGINT COMMENT 'wtbd_exattribute';
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fexprocessidid BIGINT COMMENT 'wtp_exprocess';
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fexurgingrecordid BIGINT COMMENT 'wtte_exurgingrecord';
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS frecorddate DATE;
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fshiftdate DATE;
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fconfirmstatus VARCHAR(10);
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fattitemvalue DECIMAL(23, 10);
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fpunchcardpair BIGINT;
ALTER TABLE t_wtte_exrecord ADD COLUMN IF NOT EXISTS fpunchcardpoint VARCHAR(50);
CREATE TABLE IF NOT EXISTS t_wtte_exrecord__originitemvid (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_exrecord__originitemvid ADD COLUMN IF NOT EXISTS fparentid BIGINT;
ALTER TABLE t_wtte_exrecord__originitemvid ADD COLUMN IF NOT EXISTS ffbasedataidid BIGINT COMMENT 'wtbd_attitem';

-- exception confirmations: islatest marks the latest confirmation of the same values
CREATE TABLE IF NOT EXISTS t_wtte_exrecordconfirm (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_exrecordconfirm ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'hrpi_employee';
ALTER TABLE t_wtte_exrecordconfirm ADD COLUMN IF NOT EXISTS frecorddate DATE;
ALTER TABLE t_wtte_exrecordconfirm ADD COLUMN IF NOT EXISTS fpunchcardpair BIGINT;
ALTER TABLE t_wtte_exrecordconfirm ADD COLUMN IF NOT EXISTS fattitemidid BIGINT COMMENT 'wtbd_attitem';
ALTER TABLE t_wtte_exrecordconfirm ADD COLUMN IF NOT EXISTS fattitemvalue DECIMAL(23, 10);
ALTER TABLE t_wtte_exrecordconfirm ADD COLUMN IF NOT EXISTS fislatest BOOLEAN;

-- push records: one per receiver and message, with the rendered exception text
CREATE TABLE IF NOT EXISTS t_wtte_expushrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fname VARCHAR(255);
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS frectype VARCHAR(10);
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS freceiverid BIGINT COMMENT 'bos_user';
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fmsgtemplateid BIGINT COMMENT 'wtbs_msgtemplate';
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fpushstatus VARCHAR(10);
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fbizcreator VARCHAR(255);
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fpushtime TIMESTAMP;
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fcreatetime TIMESTAMP;
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fexinfo VARCHAR(2000);
ALTER TABLE t_wtte_expushrecord ADD COLUMN IF NOT EXISTS fmsgid BIGINT;

-- blocked push records: one per blocked rule and notified user, with the rule's date range
CREATE TABLE IF NOT EXISTS t_wtte_epblockrecord (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fexpushruleid BIGINT;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fpushstatus VARCHAR(10);
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fretry VARCHAR(10);
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fthresholdvalue INT;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fscheduleid BIGINT;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS ftaskid BIGINT;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fblocksize INT;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS freceiverid BIGINT COMMENT 'bos_user';
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fdatarangeid BIGINT COMMENT 'wtp_expushplugin';
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fpushdatarange VARCHAR(10);
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fincludesat BOOLEAN;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fincludesun BOOLEAN;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fexblockbegindate DATE;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fexblockenddate DATE;
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fdaterangestr VARCHAR(255);
ALTER TABLE t_wtte_epblockrecord ADD COLUMN IF NOT EXISTS fmsgid BIGINT;

-- attendance state of a file (sibling module): storage, lock and frozen dates, read by the urging check
CREATE TABLE IF NOT EXISTS t_wtp_attstateinfo (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffileboidid BIGINT COMMENT 'wtp_attfilebase';
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS fstorageto DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS flockto DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffrozenstartdate DATE;
ALTER TABLE t_wtp_attstateinfo ADD COLUMN IF NOT EXISTS ffrozenenddate DATE;
