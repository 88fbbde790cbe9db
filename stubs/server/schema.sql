-- Replacement for the back end's database (written from the console's calls): tables, the
-- stored procedures that the SP servlet runs by name, and seed data (company demo).
-- Load with: mariadb websupport < schema.sql   (idempotent: everything is dropped and re-made)

SET NAMES utf8mb4;

DROP TABLE IF EXISTS sticky_note;
DROP TABLE IF EXISTS chat_session;
DROP TABLE IF EXISTS linkmap;
DROP TABLE IF EXISTS keymap;
DROP TABLE IF EXISTS app_user;
DROP TABLE IF EXISTS report;
DROP TABLE IF EXISTS company_setting;
DROP TABLE IF EXISTS user_class;
DROP TABLE IF EXISTS department;
DROP TABLE IF EXISTS company;

CREATE TABLE company (
  company_id            VARCHAR(32)  NOT NULL PRIMARY KEY,
  name                  VARCHAR(100) NOT NULL,
  shop_open             BIT(1)       NOT NULL DEFAULT b'1',
  phone_flag            INT          NOT NULL DEFAULT 0,
  config_flags          INT          NOT NULL DEFAULT 0,
  ssl_flags             INT          NOT NULL DEFAULT 0,
  virtual_domain        BIT(1)       NOT NULL DEFAULT b'0',
  history_limit_days    INT          NOT NULL DEFAULT 365,
  record_page_limit     INT          NOT NULL DEFAULT 10,
  upload_limit_kb       INT          NOT NULL DEFAULT 0,
  upload_dir            VARCHAR(100) NOT NULL DEFAULT '',
  case_id_format        VARCHAR(32)  NOT NULL DEFAULT 'YMDA9999',
  max_sessions          INT          NOT NULL DEFAULT 0,
  client_default_prefix VARCHAR(32)  NOT NULL DEFAULT 'Visitor',
  im_port               INT          NOT NULL DEFAULT 5222,
  im_port_ssl           INT          NOT NULL DEFAULT 5223,
  im_conference_service VARCHAR(16)  NOT NULL DEFAULT 'muc',
  spellcheck_flag       BIT(1)       NOT NULL DEFAULT b'1',
  cobrowse_flag         BIT(1)       NOT NULL DEFAULT b'1',
  -- test mode (AutoTest.Enabled): each chat tab sends its visitor numbered test messages
  autotest_flag         BIT(1)       NOT NULL DEFAULT b'0',
  admin_user            VARCHAR(32)  NOT NULL,
  admin_resource        VARCHAR(64)  NOT NULL,
  admin_password        VARCHAR(64)  NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- deptNames: index 0 is the empty entry, so dept_id starts at 1
CREATE TABLE department (
  company_id VARCHAR(32)  NOT NULL,
  dept_id    INT          NOT NULL,
  name       VARCHAR(64)  NOT NULL,
  PRIMARY KEY (company_id, dept_id)
) DEFAULT CHARSET=utf8mb4;

-- classNames: 0 client, 1 operator, 2 supervisor
CREATE TABLE user_class (
  class_id INT         NOT NULL PRIMARY KEY,
  label    VARCHAR(64) NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- String settings handed to the console in the auth transfer hash
CREATE TABLE company_setting (
  company_id VARCHAR(32)  NOT NULL,
  name       VARCHAR(64)  NOT NULL,
  value      VARCHAR(255) NOT NULL,
  PRIMARY KEY (company_id, name)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE report (
  report_id   VARCHAR(32)  NOT NULL PRIMARY KEY,
  company_id  VARCHAR(32)  NULL,
  name        VARCHAR(100) NOT NULL,
  description VARCHAR(255) NOT NULL,
  sort_order  INT          NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- user ids are lower case; only visitor proxies (class 0) start with 'cl', the console's client prefix
CREATE TABLE app_user (
  company_id    VARCHAR(32)  NOT NULL,
  user_id       VARCHAR(32)  NOT NULL,
  password_hash CHAR(64)     NOT NULL,
  -- the password of the last sign-in, which the console's requests carry until the next one
  login_password_hash CHAR(64) NULL,
  im_password   VARCHAR(64)  NOT NULL,
  first_name    VARCHAR(64)  NOT NULL DEFAULT '',
  last_name     VARCHAR(64)  NOT NULL DEFAULT '',
  display_name  VARCHAR(64)  NOT NULL,
  user_class    INT          NOT NULL DEFAULT 1,
  dept_id       INT          NOT NULL DEFAULT 0,
  max_sessions  INT          NOT NULL DEFAULT 5,
  PRIMARY KEY (company_id, user_id)
) DEFAULT CHARSET=utf8mb4;

-- no foreign key to app_user: the default pseudo user holds rows too
CREATE TABLE keymap (
  company_id VARCHAR(32) NOT NULL,
  user_id    VARCHAR(32) NOT NULL,
  locale     VARCHAR(16) NOT NULL,
  fkey       VARCHAR(3)  NOT NULL,
  modifiers  INT         NOT NULL,
  alt        BIT(1)      NOT NULL,
  ctrl       BIT(1)      NOT NULL,
  shift      BIT(1)      NOT NULL,
  memory     TEXT        NOT NULL,
  PRIMARY KEY (company_id, user_id, locale, fkey, modifiers)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE linkmap (
  link_no    INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
  company_id VARCHAR(32)  NOT NULL,
  user_id    VARCHAR(32)  NOT NULL,
  locale     VARCHAR(16)  NOT NULL,
  name       VARCHAR(100) NOT NULL,
  memory     TEXT         NOT NULL,
  code       VARCHAR(32)  NULL,
  color      INT          NULL,
  grp        VARCHAR(64)  NULL,
  KEY (company_id, user_id, locale)
) DEFAULT CHARSET=utf8mb4;

-- transcript: plain XML <transcript><message from=".." time="..">text</message>...</transcript>;
-- the procedures hand it out URL-encoded (UTF-8), as the console decodes it
CREATE TABLE chat_session (
  session_id     VARCHAR(32)  NOT NULL PRIMARY KEY,
  company_id     VARCHAR(32)  NOT NULL,
  operator_id    VARCHAR(32)  NOT NULL,
  client_user    VARCHAR(64)  NOT NULL,
  client_name    VARCHAR(100) NOT NULL,
  client_email   VARCHAR(100) NOT NULL DEFAULT '',
  client_ip      VARCHAR(45)  NOT NULL,
  country        VARCHAR(64)  NULL,
  region         VARCHAR(64)  NULL,
  city           VARCHAR(64)  NULL,
  case_id        VARCHAR(32)  NOT NULL DEFAULT '',
  member_id      VARCHAR(32)  NOT NULL DEFAULT '',
  started        DATETIME     NOT NULL,
  ended          DATETIME     NULL,
  transcript     MEDIUMTEXT   NOT NULL,
  upload_enabled BIT(1)       NOT NULL DEFAULT b'0',
  phone_enabled  BIT(1)       NOT NULL DEFAULT b'0',
  KEY (company_id, started)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sticky_note (
  session_id VARCHAR(32) NOT NULL PRIMARY KEY,
  company_id VARCHAR(32) NOT NULL,
  interests  BIGINT      NOT NULL DEFAULT 0,
  skills     BIGINT      NOT NULL DEFAULT 0,
  education  BIGINT      NOT NULL DEFAULT 0,
  status     BIGINT      NOT NULL DEFAULT 0,
  comments   TEXT        NOT NULL
) DEFAULT CHARSET=utf8mb4;

DELIMITER //

-- ---------------------------------------------------------------------------------------------
-- URL encoding as java.net.URLEncoder/URLDecoder do it (UTF-8, space = '+')
-- ---------------------------------------------------------------------------------------------
DROP FUNCTION IF EXISTS url_encode //
CREATE FUNCTION url_encode(s MEDIUMTEXT) RETURNS MEDIUMTEXT CHARSET utf8mb4 DETERMINISTIC
BEGIN
  DECLARE b LONGBLOB;
  DECLARE r MEDIUMTEXT CHARSET utf8mb4 DEFAULT '';
  DECLARE i INT DEFAULT 1;
  DECLARE o INT;
  IF s IS NULL THEN RETURN NULL; END IF;
  SET b = CAST(CONVERT(s USING utf8mb4) AS BINARY);
  WHILE i <= LENGTH(b) DO
    SET o = ORD(SUBSTRING(b, i, 1));
    IF o BETWEEN 48 AND 57 OR o BETWEEN 65 AND 90 OR o BETWEEN 97 AND 122 OR o IN (42, 45, 46, 95) THEN
      SET r = CONCAT(r, CHAR(o USING ascii));
    ELSEIF o = 32 THEN SET r = CONCAT(r, '+');
    ELSE SET r = CONCAT(r, '%', LPAD(HEX(o), 2, '0'));
    END IF;
    SET i = i + 1;
  END WHILE;
  RETURN r;
END //

DROP FUNCTION IF EXISTS url_decode //
CREATE FUNCTION url_decode(s MEDIUMTEXT) RETURNS MEDIUMTEXT CHARSET utf8mb4 DETERMINISTIC
BEGIN
  DECLARE b LONGBLOB DEFAULT '';
  DECLARE i INT DEFAULT 1;
  DECLARE c CHAR(1) CHARSET utf8mb4;
  IF s IS NULL THEN RETURN NULL; END IF;
  WHILE i <= CHAR_LENGTH(s) DO
    SET c = SUBSTRING(s, i, 1);
    IF c = '%' THEN SET b = CONCAT(b, UNHEX(SUBSTRING(s, i + 1, 2))); SET i = i + 3;
    ELSE SET b = CONCAT(b, CAST(IF(c = '+', ' ', c) AS BINARY)); SET i = i + 1;
    END IF;
  END WHILE;
  RETURN CONVERT(b USING utf8mb4);
END //

-- ---------------------------------------------------------------------------------------------
-- Keymaps: rows fkey, alt, ctrl, shift, memory; modifiers = ALT 8 + CTRL 2 + SHIFT 1
-- ---------------------------------------------------------------------------------------------
DROP PROCEDURE IF EXISTS KEYMAP_Get //
CREATE PROCEDURE KEYMAP_Get(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_locale VARCHAR(16))
BEGIN
  SELECT fkey, alt, ctrl, shift, memory FROM keymap
   WHERE company_id = p_company AND user_id = p_user AND locale = p_locale
   ORDER BY CAST(SUBSTRING(fkey, 2) AS UNSIGNED), modifiers;
END //

DROP PROCEDURE IF EXISTS KEYMAP_Count_Rows //
CREATE PROCEDURE KEYMAP_Count_Rows(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_locale VARCHAR(16))
BEGIN
  CALL KEYMAP_Get(p_company, p_user, p_locale);
END //

DROP PROCEDURE IF EXISTS KEYMAP_InsertRecord //
CREATE PROCEDURE KEYMAP_InsertRecord(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_locale VARCHAR(16),
                                     IN p_fkey VARCHAR(3), IN p_modifiers INT, IN p_memory TEXT)
BEGIN
  INSERT INTO keymap (company_id, user_id, locale, fkey, modifiers, alt, ctrl, shift, memory)
  VALUES (p_company, p_user, p_locale, p_fkey, p_modifiers,
          (p_modifiers & 8) <> 0, (p_modifiers & 2) <> 0, (p_modifiers & 1) <> 0, p_memory)
  ON DUPLICATE KEY UPDATE memory = p_memory;
END //

DROP PROCEDURE IF EXISTS KEYMAP_UpdateRecord //
CREATE PROCEDURE KEYMAP_UpdateRecord(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_locale VARCHAR(16),
                                     IN p_fkey VARCHAR(3), IN p_modifiers INT, IN p_memory TEXT)
BEGIN
  CALL KEYMAP_InsertRecord(p_company, p_user, p_locale, p_fkey, p_modifiers, p_memory);
END //

DROP PROCEDURE IF EXISTS KEYMAP_DeleteRecord //
CREATE PROCEDURE KEYMAP_DeleteRecord(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_locale VARCHAR(16),
                                     IN p_fkey VARCHAR(3), IN p_modifiers INT)
BEGIN
  DELETE FROM keymap WHERE company_id = p_company AND user_id = p_user AND locale = p_locale
     AND fkey = p_fkey AND modifiers = p_modifiers;
END //

DROP PROCEDURE IF EXISTS KEYMAP_Replace //
CREATE PROCEDURE KEYMAP_Replace(IN p_company VARCHAR(32), IN p_src_user VARCHAR(32), IN p_src_locale VARCHAR(16),
                                IN p_tgt_user VARCHAR(32), IN p_tgt_locale VARCHAR(16))
BEGIN
  IF NOT (p_src_user = p_tgt_user AND p_src_locale = p_tgt_locale) THEN
    DELETE FROM keymap WHERE company_id = p_company AND user_id = p_tgt_user AND locale = p_tgt_locale;
    INSERT INTO keymap (company_id, user_id, locale, fkey, modifiers, alt, ctrl, shift, memory)
    SELECT company_id, p_tgt_user, p_tgt_locale, fkey, modifiers, alt, ctrl, shift, memory FROM keymap
     WHERE company_id = p_company AND user_id = p_src_user AND locale = p_src_locale;
  END IF;
END //

-- ---------------------------------------------------------------------------------------------
-- Linkmaps: rows link_no, name, memory, code, color, grp
-- ---------------------------------------------------------------------------------------------
DROP PROCEDURE IF EXISTS LINKMAP_Get //
CREATE PROCEDURE LINKMAP_Get(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_locale VARCHAR(16))
BEGIN
  SELECT link_no, name, memory, code, color, grp FROM linkmap
   WHERE company_id = p_company AND user_id = p_user AND locale = p_locale ORDER BY link_no;
END //

DROP PROCEDURE IF EXISTS LINKMAP_Count_Rows //
CREATE PROCEDURE LINKMAP_Count_Rows(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_locale VARCHAR(16))
BEGIN
  CALL LINKMAP_Get(p_company, p_user, p_locale);
END //

DROP PROCEDURE IF EXISTS LINKMAP_InsertRecord //
CREATE PROCEDURE LINKMAP_InsertRecord(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_locale VARCHAR(16),
                                      IN p_name VARCHAR(100), IN p_memory TEXT, IN p_code VARCHAR(32),
                                      IN p_color INT, IN p_grp VARCHAR(64))
BEGIN
  INSERT INTO linkmap (company_id, user_id, locale, name, memory, code, color, grp)
  VALUES (p_company, p_user, p_locale, p_name, p_memory, p_code, p_color, p_grp);
END //

DROP PROCEDURE IF EXISTS LINKMAP_UpdateRecord //
CREATE PROCEDURE LINKMAP_UpdateRecord(IN p_link_no INT, IN p_name VARCHAR(100), IN p_memory TEXT,
                                      IN p_code VARCHAR(32), IN p_color INT, IN p_grp VARCHAR(64))
BEGIN
  UPDATE linkmap SET name = p_name, memory = p_memory, code = p_code, color = p_color, grp = p_grp
   WHERE link_no = p_link_no;
END //

DROP PROCEDURE IF EXISTS LINKMAP_DeleteRecord //
CREATE PROCEDURE LINKMAP_DeleteRecord(IN p_link_no INT)
BEGIN
  DELETE FROM linkmap WHERE link_no = p_link_no;
END //

DROP PROCEDURE IF EXISTS LINKMAP_Replace //
CREATE PROCEDURE LINKMAP_Replace(IN p_company VARCHAR(32), IN p_src_user VARCHAR(32), IN p_src_locale VARCHAR(16),
                                 IN p_tgt_user VARCHAR(32), IN p_tgt_locale VARCHAR(16))
BEGIN
  IF NOT (p_src_user = p_tgt_user AND p_src_locale = p_tgt_locale) THEN
    DELETE FROM linkmap WHERE company_id = p_company AND user_id = p_tgt_user AND locale = p_tgt_locale;
    INSERT INTO linkmap (company_id, user_id, locale, name, memory, code, color, grp)
    SELECT company_id, p_tgt_user, p_tgt_locale, name, memory, code, color, grp FROM linkmap
     WHERE company_id = p_company AND user_id = p_src_user AND locale = p_src_locale ORDER BY link_no;
  END IF;
END //

-- ---------------------------------------------------------------------------------------------
-- Sessions and history
-- ---------------------------------------------------------------------------------------------
DROP PROCEDURE IF EXISTS SESSION_GetActive //
CREATE PROCEDURE SESSION_GetActive(IN p_company VARCHAR(32))
BEGIN
  SELECT started, client_name, operator_id, case_id, member_id, client_ip, country, region, city, session_id
    FROM chat_session WHERE company_id = p_company AND ended IS NULL ORDER BY started;
END //

-- 23 IN parameters in the order HistoryTableModel sends them, then total/from/to (OUT);
-- p_first is a 1-based record number, p_size the page size
DROP PROCEDURE IF EXISTS SESSION_GetHistory //
CREATE PROCEDURE SESSION_GetHistory(IN p_company VARCHAR(32), IN p_from DATETIME, IN p_to DATETIME,
    IN p_client_name VARCHAR(100), IN p_client_email VARCHAR(100), IN p_case VARCHAR(32), IN p_member VARCHAR(32),
    IN p_kw1 VARCHAR(255), IN p_kw2 VARCHAR(255), IN p_kw3 VARCHAR(255), IN p_kw4 VARCHAR(255), IN p_kw5 VARCHAR(255),
    IN p_interests BIGINT, IN p_skills BIGINT, IN p_education BIGINT, IN p_status BIGINT,
    IN p_ck1 VARCHAR(255), IN p_ck2 VARCHAR(255), IN p_ck3 VARCHAR(255), IN p_ck4 VARCHAR(255), IN p_ck5 VARCHAR(255),
    IN p_first INT, IN p_size INT,
    OUT p_total INT, OUT p_from_rec INT, OUT p_to_rec INT)
BEGIN
  DECLARE v_offset INT;
  DROP TEMPORARY TABLE IF EXISTS tmp_history;
  CREATE TEMPORARY TABLE tmp_history AS
  SELECT s.started, s.client_name, s.client_email, s.client_ip, s.operator_id, s.case_id, s.member_id, s.session_id
    FROM chat_session s LEFT JOIN sticky_note n ON n.session_id = s.session_id
   WHERE s.company_id = p_company AND s.ended IS NOT NULL
     AND s.started BETWEEN p_from AND p_to
     AND (p_client_name = '' OR s.client_name LIKE CONCAT('%', p_client_name, '%'))
     AND (p_client_email = '' OR s.client_email LIKE CONCAT('%', p_client_email, '%'))
     AND (p_case = '' OR s.case_id = p_case)
     AND (p_member = '' OR s.member_id = p_member)
     AND (p_kw1 = '' OR s.transcript LIKE CONCAT('%', url_decode(p_kw1), '%'))
     AND (p_kw2 = '' OR s.transcript LIKE CONCAT('%', url_decode(p_kw2), '%'))
     AND (p_kw3 = '' OR s.transcript LIKE CONCAT('%', url_decode(p_kw3), '%'))
     AND (p_kw4 = '' OR s.transcript LIKE CONCAT('%', url_decode(p_kw4), '%'))
     AND (p_kw5 = '' OR s.transcript LIKE CONCAT('%', url_decode(p_kw5), '%'))
     AND (p_interests = 0 OR (n.interests & p_interests) <> 0)
     AND (p_skills = 0 OR (n.skills & p_skills) <> 0)
     AND (p_education = 0 OR (n.education & p_education) <> 0)
     AND (p_status = 0 OR (n.status & p_status) <> 0)
     AND (p_ck1 = '' OR n.comments LIKE CONCAT('%', url_decode(p_ck1), '%'))
     AND (p_ck2 = '' OR n.comments LIKE CONCAT('%', url_decode(p_ck2), '%'))
     AND (p_ck3 = '' OR n.comments LIKE CONCAT('%', url_decode(p_ck3), '%'))
     AND (p_ck4 = '' OR n.comments LIKE CONCAT('%', url_decode(p_ck4), '%'))
     AND (p_ck5 = '' OR n.comments LIKE CONCAT('%', url_decode(p_ck5), '%'));
  SELECT COUNT(*) INTO p_total FROM tmp_history;
  IF p_size IS NULL OR p_size < 1 THEN SET p_size = 10; END IF;
  IF p_first IS NULL OR p_first < 1 THEN SET p_first = 1; END IF;
  IF p_first > p_total THEN SET p_first = GREATEST(p_total - p_size + 1, 1); END IF;
  SET v_offset = p_first - 1;
  IF p_total = 0 THEN
    SET p_from_rec = 0; SET p_to_rec = 0;
  ELSE
    SET p_from_rec = p_first; SET p_to_rec = LEAST(p_first + p_size - 1, p_total);
  END IF;
  SELECT started, client_name, client_email, client_ip, operator_id, case_id, member_id, session_id
    FROM tmp_history ORDER BY started DESC, session_id LIMIT p_size OFFSET v_offset;
  DROP TEMPORARY TABLE tmp_history;
END //

-- transcript shape: session, URL-encoded transcript, start, operator, client, case, member
DROP PROCEDURE IF EXISTS SESSION_GetTranscript //
CREATE PROCEDURE SESSION_GetTranscript(IN p_session VARCHAR(32))
BEGIN
  SELECT session_id, url_encode(transcript) AS transcript, started, operator_id, client_name, case_id, member_id
    FROM chat_session WHERE session_id = p_session;
END //

DROP PROCEDURE IF EXISTS SESSION_GetTranscripts4Case //
CREATE PROCEDURE SESSION_GetTranscripts4Case(IN p_company VARCHAR(32), IN p_case VARCHAR(32), IN p_since DATETIME)
BEGIN
  SELECT session_id, url_encode(transcript) AS transcript, started, operator_id, client_name, case_id, member_id
    FROM chat_session WHERE company_id = p_company AND case_id = p_case AND started >= p_since
   ORDER BY started;
END //

DROP PROCEDURE IF EXISTS SESSION_GetTranscripts4Member //
CREATE PROCEDURE SESSION_GetTranscripts4Member(IN p_company VARCHAR(32), IN p_member VARCHAR(32), IN p_since DATETIME)
BEGIN
  SELECT session_id, url_encode(transcript) AS transcript, started, operator_id, client_name, case_id, member_id
    FROM chat_session WHERE company_id = p_company AND member_id = p_member AND started >= p_since
   ORDER BY started;
END //

DROP PROCEDURE IF EXISTS SESSION_UpdateRecordCaseID //
CREATE PROCEDURE SESSION_UpdateRecordCaseID(IN p_session VARCHAR(32), IN p_case VARCHAR(32))
BEGIN
  UPDATE chat_session SET case_id = p_case WHERE session_id = p_session;
END //

DROP PROCEDURE IF EXISTS SESSION_GetStickyNote //
CREATE PROCEDURE SESSION_GetStickyNote(IN p_session VARCHAR(32))
BEGIN
  SELECT interests, skills, education, status, comments FROM sticky_note WHERE session_id = p_session;
END //

-- ---------------------------------------------------------------------------------------------
-- Users and roster
-- ---------------------------------------------------------------------------------------------
DROP PROCEDURE IF EXISTS USER_SaveStickyNote //
CREATE PROCEDURE USER_SaveStickyNote(IN p_session VARCHAR(32), IN p_company VARCHAR(32),
    IN p_interests BIGINT, IN p_skills BIGINT, IN p_education BIGINT, IN p_status BIGINT, IN p_comments TEXT)
BEGIN
  INSERT INTO sticky_note (session_id, company_id, interests, skills, education, status, comments)
  VALUES (p_session, p_company, p_interests, p_skills, p_education, p_status, p_comments)
  ON DUPLICATE KEY UPDATE interests = p_interests, skills = p_skills, education = p_education,
                          status = p_status, comments = p_comments;
END //

-- the servlet also sets the IM password of the account in the XMPP server
DROP PROCEDURE IF EXISTS USER_UpdatePassword //
CREATE PROCEDURE USER_UpdatePassword(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_password VARCHAR(64))
BEGIN
  UPDATE app_user SET password_hash = SHA2(p_password, 256), im_password = p_password
   WHERE company_id = p_company AND user_id = p_user;
END //

DROP PROCEDURE IF EXISTS USER_GetProfile //
CREATE PROCEDURE USER_GetProfile(IN p_company VARCHAR(32), IN p_user VARCHAR(32))
BEGIN
  SELECT first_name, last_name, display_name, dept_id, max_sessions FROM app_user
   WHERE company_id = p_company AND user_id = p_user;
END //

DROP PROCEDURE IF EXISTS USER_UpdateProfile //
CREATE PROCEDURE USER_UpdateProfile(IN p_company VARCHAR(32), IN p_user VARCHAR(32), IN p_first VARCHAR(64),
    IN p_last VARCHAR(64), IN p_display VARCHAR(64), IN p_dept INT, IN p_max INT)
BEGIN
  UPDATE app_user SET first_name = p_first, last_name = p_last, display_name = p_display,
                      dept_id = p_dept, max_sessions = p_max
   WHERE company_id = p_company AND user_id = p_user;
END //

DROP PROCEDURE IF EXISTS ROSTER_GetUserProfile //
CREATE PROCEDURE ROSTER_GetUserProfile(IN p_company VARCHAR(32), IN p_user VARCHAR(32))
BEGIN
  SELECT display_name, user_class, dept_id FROM app_user WHERE company_id = p_company AND user_id = p_user;
END //

-- the company's operators and supervisors, except the caller
DROP PROCEDURE IF EXISTS ROSTER_GetDefaults //
CREATE PROCEDURE ROSTER_GetDefaults(IN p_company VARCHAR(32), IN p_user VARCHAR(32))
BEGIN
  SELECT user_id, display_name, user_class, dept_id FROM app_user
   WHERE company_id = p_company AND user_id <> p_user AND user_class > 0 ORDER BY user_id;
END //

DELIMITER ;

-- ---------------------------------------------------------------------------------------------
-- Seed data
-- ---------------------------------------------------------------------------------------------
INSERT INTO user_class VALUES (0, 'Clients'), (1, 'Operators'), (2, 'Supervisors');

-- phone_flag 9: operator mode 1 (Phone.Command) and visitor mode 1; config_flags 63: conference,
-- case, member, monitor, report and sticky note on; max_sessions 0: no company maximum, so a
-- supervisor sets each user's maximum in the profile dialog
INSERT INTO company (company_id, name, shop_open, phone_flag, config_flags, ssl_flags, virtual_domain,
                     history_limit_days, record_page_limit, upload_limit_kb, upload_dir, case_id_format,
                     max_sessions, client_default_prefix, im_port, im_port_ssl, im_conference_service,
                     admin_user, admin_resource, admin_password)
VALUES ('demo', 'Demo Company', b'1', 9, 63, 0, b'0', 365, 5, 1024, ':8080/hs/uploads', 'YMDA9999',
        0, 'Visitor', 5222, 5223, 'muc', 'admin', 'Administrator', 'admin');

INSERT INTO department VALUES ('demo', 1, 'Sales'), ('demo', 2, 'Support');

INSERT INTO company_setting (company_id, name, value) VALUES
  ('demo', 'SP.Servlet', ':8080/hs/sp'),
  ('demo', 'SP.Proxy.Servlet', ':8080/hs/spproxy'),
  ('demo', 'ISC.Servlet', ':8080/hs/isc'),
  ('demo', 'ISCSend.Proxy.Servlet', ':8080/hs/iscproxy'),
  ('demo', 'Command.Servlet', ':8080/hs/command'),
  ('demo', 'Report.Servlet', ':8080/hs/report'),
  ('demo', 'Upload.Servlet', ':8080/hs/upload'),
  ('demo', 'Http.Listener.Servlet', ':8080/hs/listener'),
  ('demo', 'Http.Tunnel.Servlet', ':8080/hs/tunnel'),
  ('demo', 'Im.timestamp.enabled', 'true'),
  ('demo', 'Keymap.Default.UserID', 'default'),
  ('demo', 'Linkmap.Default.UserID', 'default');

INSERT INTO report (report_id, company_id, name, description, sort_order) VALUES
  ('sessions', NULL, 'Sessions', 'Chat sessions per operator and day', 1);

INSERT INTO app_user (company_id, user_id, password_hash, im_password, first_name, last_name, display_name,
                      user_class, dept_id, max_sessions) VALUES
  ('demo', 'oper',     SHA2('oper', 256),    'oper',    'Otto',   'Operator',   'Otto Operator',   1, 2, 5),
  ('demo', 'super',    SHA2('super', 256),   'super',   'Sue',    'Supervisor', 'Sue Supervisor',  2, 1, 5),
  ('demo', 'visitor1', SHA2('visitor', 256), 'visitor', 'Alice',  'Visitor',    'Alice',           0, 0, 1),
  ('demo', 'visitor2', SHA2('visitor', 256), 'visitor', 'Bob',    'Visitor',    'Bob',             0, 0, 1),
  ('demo', 'visitor3', SHA2('visitor', 256), 'visitor', 'Carol',  'Visitor',    'Carol',           0, 0, 1);

-- default keymaps (user 'default', the Keymap.Default.UserID) in en_US and fr_CA (the console's Locales), and the
-- operators' own copies in en_US; fkey F1..F12, modifiers ALT 8 + CTRL 2 + SHIFT 1
INSERT INTO keymap (company_id, user_id, locale, fkey, modifiers, alt, ctrl, shift, memory) VALUES
  ('demo', 'default', 'en_US', 'F1', 0, 0, 0, 0, 'Hello, how may I help you?'),
  ('demo', 'default', 'en_US', 'F2', 0, 0, 0, 0, 'One moment please, I am checking that for you.'),
  ('demo', 'default', 'en_US', 'F3', 0, 0, 0, 0, 'Is there anything else I can do for you?'),
  ('demo', 'default', 'en_US', 'F4', 1, 0, 0, 1, 'Thank you for visiting Demo Company. Goodbye!'),
  ('demo', 'default', 'fr_CA', 'F1', 0, 0, 0, 0, 'Bonjour, comment puis-je vous aider?'),
  ('demo', 'default', 'fr_CA', 'F2', 0, 0, 0, 0, 'Un instant s''il vous plaît, je vérifie.'),
  ('demo', 'default', 'fr_CA', 'F3', 0, 0, 0, 0, 'Puis-je faire autre chose pour vous?');
INSERT INTO keymap (company_id, user_id, locale, fkey, modifiers, alt, ctrl, shift, memory)
SELECT company_id, u.user_id, locale, fkey, modifiers, alt, ctrl, shift, memory
  FROM keymap k JOIN (SELECT 'oper' AS user_id UNION SELECT 'super') u WHERE k.user_id = 'default' AND locale = 'en_US';

INSERT INTO linkmap (company_id, user_id, locale, name, memory, code, color, grp) VALUES
  ('demo', 'default', 'en_US', 'Home page', 'http://localhost/', 'HOME', 0, 'General'),
  ('demo', 'default', 'en_US', 'Products', 'http://localhost/products.html', 'PROD', 1, 'Sales'),
  ('demo', 'default', 'en_US', 'Contact', 'http://localhost/contact.html', NULL, 2, 'General'),
  ('demo', 'default', 'fr_CA', 'Accueil', 'http://localhost/fr/', 'HOME', 0, 'Général'),
  ('demo', 'default', 'fr_CA', 'Produits', 'http://localhost/fr/produits.html', 'PROD', 1, 'Ventes');
INSERT INTO linkmap (company_id, user_id, locale, name, memory, code, color, grp)
SELECT company_id, u.user_id, locale, name, memory, code, color, grp
  FROM linkmap l JOIN (SELECT 'oper' AS user_id UNION SELECT 'super') u WHERE l.user_id = 'default' AND locale = 'en_US'
 ORDER BY u.user_id, link_no;

-- ended sessions (history) and the visitors' active sessions; a visitor's IM resource carries
-- its session id: <name>_<SESSIONID>#<operator>
INSERT INTO chat_session (session_id, company_id, operator_id, client_user, client_name, client_email, client_ip,
                          country, region, city, case_id, member_id, started, ended, transcript) VALUES
  ('H0001', 'demo', 'oper', 'visitor1', 'Alice', 'alice@example.com', '127.0.0.1', 'Germany', 'Berlin', 'Berlin',
   'C-1001', 'M-100', NOW() - INTERVAL 20 DAY, NOW() - INTERVAL 20 DAY + INTERVAL 9 MINUTE,
   '<transcript><message from="Alice" time="10:00:05">Hello, my order has not arrived.</message><message from="oper" time="10:00:40">Sorry to hear that, may I have the order number?</message><message from="Alice" time="10:01:10">It is 4711.</message></transcript>'),
  ('H0002', 'demo', 'oper', 'visitor2', 'Bob', 'bob@example.com', '127.0.0.1', 'France', 'Ile-de-France', 'Paris',
   'C-1002', '', NOW() - INTERVAL 18 DAY, NOW() - INTERVAL 18 DAY + INTERVAL 5 MINUTE,
   '<transcript><message from="Bob" time="14:20:00">Do you ship to France?</message><message from="oper" time="14:20:30">Yes, within three days.</message></transcript>'),
  ('H0003', 'demo', 'super', 'visitor3', 'Carol', 'carol@example.com', '127.0.0.1', 'Austria', 'Wien', 'Wien',
   'C-1001', 'M-100', NOW() - INTERVAL 15 DAY, NOW() - INTERVAL 15 DAY + INTERVAL 12 MINUTE,
   '<transcript><message from="Carol" time="09:12:00">Order 4711 arrived damaged.</message><message from="super" time="09:13:00">We will send a replacement today.</message></transcript>'),
  ('H0004', 'demo', 'oper', 'visitor1', 'Alice', 'alice@example.com', '127.0.0.1', 'Germany', 'Berlin', 'Berlin',
   '', 'M-100', NOW() - INTERVAL 12 DAY, NOW() - INTERVAL 12 DAY + INTERVAL 3 MINUTE,
   '<transcript><message from="Alice" time="11:00:00">What are your opening hours?</message><message from="oper" time="11:00:20">Monday to Friday, 9 to 17.</message></transcript>'),
  ('H0005', 'demo', 'oper', 'visitor2', 'Bob', 'bob@example.com', '127.0.0.1', 'France', 'Ile-de-France', 'Paris',
   'C-1003', 'M-200', NOW() - INTERVAL 10 DAY, NOW() - INTERVAL 10 DAY + INTERVAL 7 MINUTE,
   '<transcript><message from="Bob" time="16:40:00">Can I pay by invoice?</message><message from="oper" time="16:40:45">Yes, for members.</message></transcript>'),
  ('H0006', 'demo', 'super', 'visitor3', 'Carol', 'carol@example.com', '127.0.0.1', 'Austria', 'Wien', 'Wien',
   '', '', NOW() - INTERVAL 8 DAY, NOW() - INTERVAL 8 DAY + INTERVAL 4 MINUTE,
   '<transcript><message from="Carol" time="13:05:00">Is the blue model in stock?</message><message from="super" time="13:05:30">Yes, ten pieces.</message></transcript>'),
  ('H0007', 'demo', 'oper', 'visitor1', 'Alice', 'alice@example.com', '127.0.0.1', 'Germany', 'Berlin', 'Berlin',
   'C-1004', '', NOW() - INTERVAL 6 DAY, NOW() - INTERVAL 6 DAY + INTERVAL 6 MINUTE,
   '<transcript><message from="Alice" time="08:30:00">I forgot my password.</message><message from="oper" time="08:30:40">Please use the reset link on the login page.</message></transcript>'),
  ('H0008', 'demo', 'oper', 'visitor2', 'Bob', 'bob@example.com', '127.0.0.1', 'France', 'Ile-de-France', 'Paris',
   '', 'M-200', NOW() - INTERVAL 4 DAY, NOW() - INTERVAL 4 DAY + INTERVAL 2 MINUTE,
   '<transcript><message from="Bob" time="10:10:00">Thanks for the quick delivery!</message><message from="oper" time="10:10:15">You are welcome.</message></transcript>'),
  ('H0009', 'demo', 'super', 'visitor3', 'Carol', 'carol@example.com', '127.0.0.1', 'Austria', 'Wien', 'Wien',
   'C-1005', '', NOW() - INTERVAL 3 DAY, NOW() - INTERVAL 3 DAY + INTERVAL 8 MINUTE,
   '<transcript><message from="Carol" time="15:00:00">Where is my refund?</message><message from="super" time="15:01:00">It was sent yesterday.</message></transcript>'),
  ('H0010', 'demo', 'oper', 'visitor1', 'Alice', 'alice@example.com', '127.0.0.1', 'Germany', 'Berlin', 'Berlin',
   '', '', NOW() - INTERVAL 2 DAY, NOW() - INTERVAL 2 DAY + INTERVAL 5 MINUTE,
   '<transcript><message from="Alice" time="12:00:00">Do you have gift cards?</message><message from="oper" time="12:00:30">Yes, from 10 to 100 euro.</message></transcript>'),
  ('H0011', 'demo', 'oper', 'visitor2', 'Bob', 'bob@example.com', '127.0.0.1', 'France', 'Ile-de-France', 'Paris',
   'C-1002', '', NOW() - INTERVAL 1 DAY, NOW() - INTERVAL 1 DAY + INTERVAL 4 MINUTE,
   '<transcript><message from="Bob" time="17:45:00">My parcel to France is late.</message><message from="oper" time="17:46:00">I have asked the carrier.</message></transcript>'),
  ('H0012', 'demo', 'super', 'visitor3', 'Carol', 'carol@example.com', '127.0.0.1', 'Austria', 'Wien', 'Wien',
   '', '', NOW() - INTERVAL 5 HOUR, NOW() - INTERVAL 5 HOUR + INTERVAL 3 MINUTE,
   '<transcript><message from="Carol" time="09:00:00">Goodbye and thanks.</message></transcript>'),
  ('A1001', 'demo', 'oper', 'visitor1', 'Alice', 'alice@example.com', '127.0.0.1', 'Germany', 'Berlin', 'Berlin',
   '', 'M-100', NOW() - INTERVAL 10 MINUTE, NULL, '<transcript></transcript>'),
  ('A1002', 'demo', 'oper', 'visitor2', 'Bob', 'bob@example.com', '127.0.0.1', 'France', 'Ile-de-France', 'Paris',
   '', '', NOW() - INTERVAL 5 MINUTE, NULL, '<transcript></transcript>'),
  ('A1003', 'demo', 'super', 'visitor3', 'Carol', 'carol@example.com', '127.0.0.1', 'Austria', 'Wien', 'Wien',
   '', '', NOW() - INTERVAL 2 MINUTE, NULL, '<transcript></transcript>');

-- visitor proxies (the console's clients: user id cl<n>, resource <name>_<SESSIONID>#<operator or $QUEUE>),
-- each with an active session: cl1 waits in the queue (the distributor), cl2 chats with oper (the monitor)
INSERT INTO app_user (company_id, user_id, password_hash, im_password, first_name, last_name, display_name,
                      user_class, dept_id, max_sessions) VALUES
  ('demo', 'cl1', SHA2('visitor', 256), 'visitor', 'Ann', 'Visitor', 'Ann', 0, 0, 1),
  ('demo', 'cl2', SHA2('visitor', 256), 'visitor', 'Dan', 'Visitor', 'Dan', 0, 0, 1);
INSERT INTO chat_session (session_id, company_id, operator_id, client_user, client_name, client_email, client_ip,
                          country, region, city, case_id, member_id, started, ended, transcript) VALUES
  ('A2001', 'demo', 'oper', 'cl1', 'Ann', 'ann@example.com', '127.0.0.1', 'Italy', 'Lazio', 'Rome',
   '', '', NOW() - INTERVAL 1 MINUTE, NULL, '<transcript></transcript>'),
  ('A2002', 'demo', 'oper', 'cl2', 'Dan', 'dan@example.com', '127.0.0.1', 'Spain', 'Madrid', 'Madrid',
   '', '', NOW() - INTERVAL 1 MINUTE, NULL, '<transcript></transcript>');

-- a second company with SSL on (ssl_flags 1): its console goes over HTTPS and the XMPP SSL port, and shows
-- the server certificate; operator oper/oper (IM oper.secure), the servlets as demo's
INSERT INTO company (company_id, name, shop_open, phone_flag, config_flags, ssl_flags, virtual_domain,
                     history_limit_days, record_page_limit, upload_limit_kb, upload_dir, case_id_format,
                     max_sessions, client_default_prefix, im_port, im_port_ssl, im_conference_service,
                     admin_user, admin_resource, admin_password)
VALUES ('secure', 'Secure Company', b'1', 9, 63, 1, b'0', 365, 5, 1024, ':8080/hs/uploads', 'YMDA9999',
        5, 'Visitor', 5222, 5223, 'muc', 'admin', 'Administrator', 'admin');
INSERT INTO department VALUES ('secure', 1, 'Support');
INSERT INTO company_setting (company_id, name, value) SELECT 'secure', name, value FROM company_setting WHERE company_id = 'demo';
INSERT INTO app_user (company_id, user_id, password_hash, im_password, first_name, last_name, display_name,
                      user_class, dept_id, max_sessions) VALUES
  ('secure', 'oper', SHA2('oper', 256), 'oper', 'Otto', 'Operator', 'Otto Operator', 1, 1, 5);

-- a third company with test mode on (autotest_flag): its console sends each visitor it chats with
-- AutoTest.Maximum numbered messages, AutoTest.Delay seconds apart; operator oper/oper (IM oper.autotest),
-- visitor proxy cl1 (Eve, session A3001), the servlets as demo's
INSERT INTO company (company_id, name, shop_open, phone_flag, config_flags, ssl_flags, virtual_domain,
                     history_limit_days, record_page_limit, upload_limit_kb, upload_dir, case_id_format,
                     max_sessions, client_default_prefix, im_port, im_port_ssl, im_conference_service,
                     autotest_flag, admin_user, admin_resource, admin_password)
VALUES ('autotest', 'Test Mode Company', b'1', 9, 63, 0, b'0', 365, 5, 1024, ':8080/hs/uploads', 'YMDA9999',
        0, 'Visitor', 5222, 5223, 'muc', b'1', 'admin', 'Administrator', 'admin');
INSERT INTO department VALUES ('autotest', 1, 'Support');
INSERT INTO company_setting (company_id, name, value) SELECT 'autotest', name, value FROM company_setting WHERE company_id = 'demo';
INSERT INTO company_setting (company_id, name, value) VALUES
  ('autotest', 'AutoTest.Maximum', '3'),
  ('autotest', 'AutoTest.Delay', '2');
INSERT INTO app_user (company_id, user_id, password_hash, im_password, first_name, last_name, display_name,
                      user_class, dept_id, max_sessions) VALUES
  ('autotest', 'oper', SHA2('oper', 256), 'oper', 'Otto', 'Operator', 'Otto Operator', 1, 1, 5),
  ('autotest', 'cl1', SHA2('visitor', 256), 'visitor', 'Eve', 'Visitor', 'Eve', 0, 0, 1);
INSERT INTO chat_session (session_id, company_id, operator_id, client_user, client_name, client_email, client_ip,
                          country, region, city, case_id, member_id, started, ended, transcript) VALUES
  ('A3001', 'autotest', 'oper', 'cl1', 'Eve', 'eve@example.com', '127.0.0.1', 'Ireland', 'Leinster', 'Dublin',
   '', '', NOW() - INTERVAL 1 MINUTE, NULL, '<transcript></transcript>');

INSERT INTO sticky_note (session_id, company_id, interests, skills, education, status, comments) VALUES
  ('H0001', 'demo', 1, 2, 1, 1, 'Waiting for order 4711'),
  ('H0003', 'demo', 3, 0, 2, 2, 'Replacement sent'),
  ('H0005', 'demo', 4, 1, 0, 1, 'Wants to pay by invoice');

-- =============================================================================================
-- ISC, Command, Report, Upload and Http.Listener servlets (server.IscServlet, CommandServlet,
-- ReportServlet, UploadServlet, ListenerServlet); reports: template resources/reports/<id>.jrxml
-- =============================================================================================
-- the conference room an ISC CONFERENCE moved the session into (the SID of later ISC commands)
ALTER TABLE chat_session ADD COLUMN conference_room VARCHAR(255) NULL;
-- a shop change that SHOPOPEN / SHOPCLOSE announced: shop_open becomes shop_next_open at shop_change_at
ALTER TABLE company ADD COLUMN shop_next_open BIT(1) NULL, ADD COLUMN shop_change_at DATETIME NULL;
