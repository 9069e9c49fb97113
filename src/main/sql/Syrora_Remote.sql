-- The IR code library the app reads (IirDao): device types, brands with their model codes, the
-- models with their code files, and the code formats. The build turns this file into the asset
-- Syrora_Remote.db (build/android.sh). Device types: 1 air conditioner, 2 TV, 3 set-top box,
-- 4 DVD, 7 IPTV box, 9 amplifier.
--
-- formats.matchs is the start of the code a remote of that format sends, in bits (its address
-- byte and the inverse), which pairing compares with what the IR socket captured;
-- formats.format_string tells the IR socket how to send a test code ("nec:<address>").

CREATE TABLE device (id INTEGER PRIMARY KEY, device_name TEXT NOT NULL, description TEXT NOT NULL);
INSERT INTO device VALUES (1, 'Air conditioner', '');
INSERT INTO device VALUES (2, 'TV', '');
INSERT INTO device VALUES (3, 'Set-top box', '');
INSERT INTO device VALUES (4, 'DVD player', '');
INSERT INTO device VALUES (7, 'IPTV box', '');
INSERT INTO device VALUES (9, 'Amplifier', '');

CREATE TABLE brands (id INTEGER PRIMARY KEY, device_id INTEGER NOT NULL, brandname TEXT NOT NULL,
    ebrandname TEXT NOT NULL, model_q INTEGER NOT NULL, others TEXT NOT NULL, model_list TEXT NOT NULL);
INSERT INTO brands VALUES (1, 2, 'Brightview', 'Brightview', 2, '', 'BV-100,BV-200');
INSERT INTO brands VALUES (2, 2, 'Novatel', 'Novatel', 1, '', 'NT-1');
INSERT INTO brands VALUES (3, 1, 'Coolair', 'Coolair', 2, '', 'CA-1,CA-2');
INSERT INTO brands VALUES (4, 3, 'Skybox', 'Skybox', 1, '', 'SB-1');
INSERT INTO brands VALUES (5, 4, 'Discplay', 'Discplay', 1, '', 'DP-1');
INSERT INTO brands VALUES (6, 7, 'Streamcast', 'Streamcast', 1, '', 'SC-1');
INSERT INTO brands VALUES (7, 9, 'Soundwave', 'Soundwave', 1, '', 'SW-1');

CREATE TABLE formats (id INTEGER PRIMARY KEY, fid INTEGER NOT NULL, device_id INTEGER NOT NULL,
    format_name TEXT NOT NULL, format_string TEXT NOT NULL, c3rv TEXT NOT NULL, matchs TEXT NOT NULL);
INSERT INTO formats VALUES (1, 1, 2, 'NEC 04', 'nec:04', '32', '0000010011111011');
INSERT INTO formats VALUES (2, 2, 2, 'NEC 20', 'nec:20', '32', '0010000011011111');
INSERT INTO formats VALUES (3, 3, 3, 'NEC 40', 'nec:40', '32', '0100000010111111');
INSERT INTO formats VALUES (4, 4, 4, 'NEC 2D', 'nec:2D', '32', '0010110111010010');
INSERT INTO formats VALUES (5, 5, 7, 'NEC 6E', 'nec:6E', '32', '0110111010010001');
INSERT INTO formats VALUES (6, 6, 9, 'NEC 7A', 'nec:7A', '32', '0111101010000101');
INSERT INTO formats VALUES (7, 7, 1, 'NEC 88', 'nec:88', '48', '1000100001110111');
INSERT INTO formats VALUES (8, 8, 1, 'NEC B2', 'nec:B2', '48', '1011001001001101');

CREATE TABLE model (id INTEGER PRIMARY KEY, device_id INTEGER NOT NULL, m_code TEXT NOT NULL,
    m_label TEXT NOT NULL, m_search_string TEXT NOT NULL, m_format_id TEXT NOT NULL,
    m_keyfile TEXT NOT NULL, m_key_squency INTEGER NOT NULL, m_rank TEXT NOT NULL);
INSERT INTO model VALUES (1, 2, 'BV-100', 'LED TV', 'Brightview TV', '1', 'bv100', 1, '10');
INSERT INTO model VALUES (2, 2, 'BV-200', '', 'Brightview TV', '2', 'bv200', 2, '5');
INSERT INTO model VALUES (3, 2, 'NT-1', '', 'Novatel TV', '2', 'nt1', 1, '5');
INSERT INTO model VALUES (4, 1, 'CA-1', '', 'Coolair air conditioner', '7', 'ca1', 1, '10');
INSERT INTO model VALUES (5, 1, 'CA-2', '', 'Coolair air conditioner', '8', 'ca2', 2, '5');
INSERT INTO model VALUES (6, 3, 'SB-1', '', 'Skybox set-top box', '3', 'sb1', 1, '10');
INSERT INTO model VALUES (7, 4, 'DP-1', '', 'Discplay DVD player', '4', 'dp1', 1, '10');
INSERT INTO model VALUES (8, 7, 'SC-1', '', 'Streamcast IPTV box', '5', 'sc1', 1, '10');
INSERT INTO model VALUES (9, 9, 'SW-1', '', 'Soundwave amplifier', '6', 'sw1', 1, '10');
