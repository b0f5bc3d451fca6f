-- Schema of the platform stand-ins: code-rule counters, permission item upgrades,
-- users and the message centre.

-- code rule: one counter per entity
CREATE TABLE IF NOT EXISTS t_bos_coderulecounter (
    fid BIGINT PRIMARY KEY,
    fentity VARCHAR(255),
    fcurrent BIGINT
);

-- permission items granted by an upgrade (one row per strategy entry id)
CREATE TABLE IF NOT EXISTS t_perm_itemauthupgrade (
    fid BIGINT PRIMARY KEY,
    foldentity VARCHAR(255),
    foldpermitem VARCHAR(255),
    fnewentity VARCHAR(255),
    fnewpermitem VARCHAR(255),
    fentryid BIGINT
);

-- users
CREATE TABLE IF NOT EXISTS t_bos_user (fid BIGINT PRIMARY KEY);
ALTER TABLE t_bos_user ADD COLUMN IF NOT EXISTS fnumber VARCHAR(255);
ALTER TABLE t_bos_user ADD COLUMN IF NOT EXISTS fname VARCHAR(255);

-- message centre: the messages it was given and their receivers
CREATE TABLE IF NOT EXISTS t_wf_msg_message (
    fid BIGINT PRIMARY KEY,
    ftype VARCHAR(50),
    fnotifytype VARCHAR(255),
    fentitynumber VARCHAR(255),
    ftemplatenumber VARCHAR(255),
    fbizdataid BIGINT,
    fsenderid BIGINT,
    fsendername VARCHAR(255),
    ftitle VARCHAR(2000),
    fcontent VARCHAR(4000),
    ftag VARCHAR(255),
    fcontenturl VARCHAR(4000),
    fmobcontenturl VARCHAR(4000),
    fnestbillno VARCHAR(255),
    fsendtime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_wf_msg_message__receiver (
    fid BIGINT PRIMARY KEY,
    fparentid BIGINT,
    fseq INT,
    fuserid BIGINT
);
