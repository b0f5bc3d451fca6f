-- Store schema of the stand-in host: entity wtte_xxx is table t_wtte_xxx, field abc is column fabc,
-- the key is fid. A column whose comment names an entity is a reference to it (fattfileid -> attfile);
-- a comment 'field:entity' names the field of a column not named after it (fmid -> attmain).
-- Table t_{entity}__{entry} holds the rows of an entry (fid, fparentid, fseq and its fields).

-- attendance data transfer: task rows
CREATE TABLE IF NOT EXISTS t_wtte_atttranstask (
    fid BIGINT PRIMARY KEY,
    finitdatasource VARCHAR(10),
    fsource VARCHAR(10),
    ftaskstatus VARCHAR(10),
    fstartdate TIMESTAMP,
    fenddate TIMESTAMP,
    ftimecost BIGINT,
    ferrcause VARCHAR(2000),
    ftaskdesc VARCHAR(255),
    ftotalcount INT,
    fsuccesscount INT,
    fdeletecount INT
);

-- transfer scheme configuration (released entries are copied)
CREATE TABLE IF NOT EXISTS t_wtp_attrecordtransconf (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(255),
    freleasestatus VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS t_wtp_attrecordtransconf__itementry (
    fid BIGINT PRIMARY KEY,
    fparentid BIGINT,
    fseq INT,
    fattitemboid BIGINT,
    fproperty VARCHAR(100),
    freleasestatus VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS t_wtp_attrecordtransconf__mainentry (
    fid BIGINT PRIMARY KEY,
    fparentid BIGINT,
    fseq INT,
    fproperty VARCHAR(100),
    freleasestatus VARCHAR(10)
);

-- Tables that several jobs use are created with their key alone, and each job adds the columns it
-- reads or writes with ADD COLUMN IF NOT EXISTS, so that the scripts compose in any order.

-- daily attendance records and their item details
CREATE TABLE IF NOT EXISTS t_wtte_attrecordbase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'employeeid:hrpi_employee';
ALTER TABLE t_wtte_attrecordbase ADD COLUMN IF NOT EXISTS fowndate DATE;
CREATE TABLE IF NOT EXISTS t_wtte_attrecorddetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fmid BIGINT COMMENT 'attmain:wtte_attrecordbase';
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fattitemid BIGINT COMMENT 'attitemid:wtbd_attitem';
ALTER TABLE t_wtte_attrecorddetail ADD COLUMN IF NOT EXISTS fvaluelong DECIMAL(23, 10);

-- period (accumulated) attendance records and their item details
CREATE TABLE IF NOT EXISTS t_wtte_atttotalbase (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS femployeeid BIGINT COMMENT 'employeeid:hrpi_employee';
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fperperiodbegindate DATE;
ALTER TABLE t_wtte_atttotalbase ADD COLUMN IF NOT EXISTS fperperiodenddate DATE;
CREATE TABLE IF NOT EXISTS t_wtte_atttotaldetail (fid BIGINT PRIMARY KEY);
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fmid BIGINT COMMENT 'attmain:wtte_atttotalbase';
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fattitemid BIGINT COMMENT 'attitemid:wtbd_attitem';
ALTER TABLE t_wtte_atttotaldetail ADD COLUMN IF NOT EXISTS fvaluelong DECIMAL(23, 10);
