-- The device functions the app offers for linkage and scene actions (xhc_dev_func.db, read by
-- AcStateHelper, DevOptSelectPopup and LinkageDevOptFragment). A function is a control type that
-- sets one key of a device's states to a value (func_key = func_command); func_cn is the code of
-- its name, which GlobalConstant.takeDo turns into the shown text. add_linkage 0: offered.
-- The build makes the database asset from this script (build/android.sh).
CREATE TABLE func_name (func_command TEXT PRIMARY KEY, func_cn TEXT);
INSERT INTO func_name VALUES ('on', '开');
INSERT INTO func_name VALUES ('off', '关');
INSERT INTO func_name VALUES ('stop', '停止');
CREATE TABLE dev_func (id INTEGER PRIMARY KEY, dev_type INTEGER, controltype INTEGER, func_key TEXT,
    func_command TEXT, add_linkage INTEGER);
-- lights (0x01, 0x02, 0x08, 0x0e), dimmer (0x03), socket (0x05), thermostat (0x06), fresh air (0xd0),
-- floor heating (0xd1): on (0xf0), off (0xf1)
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (1, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (1, 241, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (2, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (2, 241, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (8, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (8, 241, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (14, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (14, 241, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (3, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (3, 241, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (5, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (5, 241, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (6, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (6, 241, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (208, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (208, 241, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (209, 240, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (209, 241, 'power', 'off', 0);
-- curtains (0x04, 0x24): open (0xc0), stop (0xc1), close (0xc2)
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (4, 192, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (4, 193, 'power', 'stop', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (4, 194, 'power', 'off', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (36, 192, 'power', 'on', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (36, 193, 'power', 'stop', 0);
INSERT INTO dev_func (dev_type, controltype, func_key, func_command, add_linkage) VALUES (36, 194, 'power', 'off', 0);
