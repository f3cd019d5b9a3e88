-- food.db: the food composition data the knowledge and tool screens read through DbHelper
-- (tables food and foodNutrition, as the beans Food and FoodNutrition map them).
-- Build: python3 -c "import sqlite3; sqlite3.connect('food.db').executescript(open('food.sql').read())"
-- A small sample from the China Food Composition Table (中国食物成分表), per 100 g edible part.
PRAGMA user_version = 1;

CREATE TABLE food (id INTEGER PRIMARY KEY, date_create_time TEXT, title TEXT, pid INTEGER, is_leaf INTEGER, depth INTEGER);
CREATE TABLE foodNutrition (id INTEGER PRIMARY KEY, date_create_time TEXT, food_id INTEGER, makeup_name TEXT, makeup_value REAL, unit TEXT);

-- The food tree: pid 0 is the top level; is_leaf 1 is a food, 0 a group. A group holding foods
-- has an id other than 2, 3, 6, 7 and 8: search results carry a food's pid, and those pids open
-- knowledge columns.
INSERT INTO food (id, title, pid, is_leaf, depth) VALUES
(1, '谷类及制品', 0, 0, 1),
(2, '蔬菜类及制品', 0, 0, 1),
(3, '水果类及制品', 0, 0, 1),
(4, '畜肉类及制品', 0, 0, 1),
(5, '乳类及制品', 0, 0, 1),
(9, '蛋类及制品', 0, 0, 1),
(10, '小麦', 1, 0, 2),
(11, '稻米', 1, 0, 2),
(12, '根菜类', 2, 0, 2),
(13, '嫩茎、叶、花菜类', 2, 0, 2),
(14, '仁果类', 3, 0, 2),
(15, '柑橘类', 3, 0, 2),
(30, '小麦粉(标准粉)', 10, 1, 3),
(31, '挂面(标准粉)', 10, 1, 3),
(32, '馒头(标准粉)', 10, 1, 3),
(33, '粳米(标一)', 11, 1, 3),
(34, '籼米(标一)', 11, 1, 3),
(35, '糯米', 11, 1, 3),
(36, '胡萝卜(红)', 12, 1, 3),
(37, '白萝卜', 12, 1, 3),
(38, '大白菜', 13, 1, 3),
(39, '菠菜', 13, 1, 3),
(40, '芹菜茎', 13, 1, 3),
(41, '西兰花', 13, 1, 3),
(42, '苹果', 14, 1, 3),
(43, '梨', 14, 1, 3),
(44, '橙', 15, 1, 3),
(45, '柑橘', 15, 1, 3),
(46, '猪肉(肥瘦)', 4, 1, 2),
(47, '牛肉(肥瘦)', 4, 1, 2),
(48, '羊肉(肥瘦)', 4, 1, 2),
(49, '牛乳', 5, 1, 2),
(50, '酸奶', 5, 1, 2),
(51, '鸡蛋', 9, 1, 2),
(52, '鸭蛋', 9, 1, 2);

-- One line per food, one column per nutrient, in the units given below.
CREATE TEMP TABLE v (food_id,
  水分, 能量, 蛋白质, 脂肪, 碳水化合物, 膳食纤维, 胆固醇, 灰分, 维生素A, 胡萝卜素, 视黄醇, 维生素B1, 维生素B2,
  烟酸, 维生素C, 维生素E, 钙, 磷, 钾, 钠, 镁, 铁, 锌, 铜, 硒, 锰);
INSERT INTO v VALUES
(30, 12.7, 344, 11.2, 1.5, 73.6, 2.1, 0, 1.0,    0,    0,   0, 0.28, 0.08, 2.0,  0, 1.80,  31, 188, 190,   3.1, 50, 3.5, 1.64, 0.42,  5.36, 1.56),
(31, 12.4, 344, 10.1, 0.7, 76.0, 1.6, 0, 0.8,    0,    0,   0, 0.19, 0.04, 2.5,  0, 1.11,  14, 153, 157, 150.0, 51, 3.5, 1.22, 0.44,  9.90, 1.28),
(32, 40.5, 233,  7.8, 1.0, 49.8, 1.5, 0, 0.9,    0,    0,   0, 0.05, 0.07, 0.0,  0, 0.86,  18, 136, 129, 165.2, 30, 1.9, 1.01, 0.15,  9.70, 0.84),
(33, 13.7, 343,  7.7, 0.6, 77.4, 0.6, 0, 0.6,    0,    0,   0, 0.16, 0.08, 1.3,  0, 1.01,  11, 121,  97,   2.4, 34, 1.1, 1.45, 0.19,  2.50, 1.36),
(34, 13.0, 347,  7.7, 0.7, 77.9, 0.6, 0, 0.7,    0,    0,   0, 0.15, 0.06, 2.1,  0, 0.43,   7, 146, 109,   1.7, 28, 1.3, 1.47, 0.26,  1.99, 1.27),
(35, 12.6, 348,  7.3, 1.0, 78.3, 0.8, 0, 0.8,    0,    0,   0, 0.11, 0.04, 2.3,  0, 1.29,  26, 113, 137,   1.5, 49, 1.4, 1.54, 0.25,  2.71, 1.54),
(36, 89.2,  37,  1.0, 0.2,  8.8, 1.1, 0, 0.8,  688, 4130,   0, 0.04, 0.03, 0.6, 13, 0.41,  32,  27, 190,  71.4, 14, 1.0, 0.23, 0.08,  0.63, 0.24),
(37, 93.4,  21,  0.9, 0.1,  5.0, 1.0, 0, 0.6,    3,   20,   0, 0.02, 0.03, 0.3, 21, 0.92,  36,  26, 173,  61.8, 16, 0.5, 0.30, 0.04,  0.61, 0.09),
(38, 94.6,  17,  1.5, 0.1,  3.2, 0.8, 0, 0.6,   20,  120,   0, 0.04, 0.05, 0.6, 31, 0.76,  50,  31, 130,  57.5, 11, 0.7, 0.38, 0.05,  0.49, 0.15),
(39, 91.2,  24,  2.6, 0.3,  4.5, 1.7, 0, 1.4,  487, 2920,   0, 0.04, 0.11, 0.6, 32, 1.74,  66,  47, 311,  85.2, 58, 2.9, 0.85, 0.10,  0.97, 0.66),
(40, 93.1,  20,  1.2, 0.2,  4.5, 1.2, 0, 1.0,   57,  340,   0, 0.02, 0.06, 0.4,  8, 1.32,  80,  38, 206, 159.0, 18, 1.2, 0.24, 0.09,  0.57, 0.16),
(41, 90.3,  33,  4.1, 0.6,  4.3, 1.6, 0, 0.7, 1202, 7210,   0, 0.09, 0.13, 0.9, 51, 0.91,  67,  72,  17,  18.8, 17, 1.0, 0.78, 0.03,  0.70, 0.24),
(42, 85.9,  52,  0.2, 0.2, 13.5, 1.2, 0, 0.2,    3,   20,   0, 0.06, 0.02, 0.2,  4, 2.12,   4,  12, 119,   1.6,  4, 0.6, 0.19, 0.06,  0.12, 0.03),
(43, 85.8,  44,  0.4, 0.2, 13.3, 3.1, 0, 0.3,    6,   33,   0, 0.03, 0.06, 0.3,  6, 1.34,   9,  14,  92,   2.1,  8, 0.5, 0.46, 0.62,  1.14, 0.07),
(44, 87.4,  47,  0.8, 0.2, 11.1, 0.6, 0, 0.5,   27,  160,   0, 0.05, 0.04, 0.3, 33, 0.56,  20,  22, 159,   1.2, 14, 0.4, 0.14, 0.03,  0.31, 0.05),
(45, 86.9,  51,  0.7, 0.2, 11.9, 0.4, 0, 0.3,  148,  890,   0, 0.08, 0.04, 0.4, 28, 0.92,  35,  18, 154,   1.4, 11, 0.2, 0.08, 0.04,  0.30, 0.14),
(46, 46.8, 395, 13.2, 37.0, 2.4, 0,  80, 0.6,   18,    0,  18, 0.22, 0.16, 3.5,  0, 0.35,   6, 162, 204,  59.4, 16, 1.6, 2.06, 0.06, 11.97, 0.03),
(47, 72.8, 125, 19.9, 4.2,  2.0, 0,  84, 1.1,    7,    0,   7, 0.04, 0.14, 5.6,  0, 0.65,  23, 168, 216,  84.2, 20, 3.3, 4.73, 0.18,  6.45, 0.04),
(48, 65.7, 203, 19.0, 14.1, 0.0, 0,  92, 1.2,   22,    0,  22, 0.05, 0.14, 4.5,  0, 0.26,   6, 146, 232,  80.6, 20, 2.3, 3.22, 0.75, 32.20, 0.02),
(49, 89.8,  54,  3.0, 3.2,  3.4, 0,  15, 0.6,   24,    0,  24, 0.03, 0.14, 0.1,  1, 0.21, 104,  73, 109,  37.2, 11, 0.3, 0.42, 0.02,  1.94, 0.03),
(50, 84.7,  72,  2.5, 2.7,  9.3, 0,  15, 0.8,   26,    0,  26, 0.03, 0.15, 0.2,  1, 0.12, 118,  85, 150,  39.8, 12, 0.4, 0.53, 0.03,  1.71, 0.02),
(51, 74.1, 144, 13.3, 8.8,  2.8, 0, 585, 1.0,  234,    0, 234, 0.11, 0.27, 0.2,  0, 1.84,  56, 130, 154, 131.5, 10, 2.0, 1.10, 0.15, 14.34, 0.04),
(52, 70.3, 180, 12.6, 13.0, 3.1, 0, 565, 1.0,  261,    0, 261, 0.17, 0.35, 0.2,  0, 4.98,  62, 226, 135, 106.0, 13, 2.9, 1.67, 0.11, 15.68, 0.04);

-- One foodNutrition row per food and nutrient; its id is food_id * 100 + the nutrient's number.
INSERT INTO foodNutrition (id, food_id, makeup_name, makeup_value, unit)
          SELECT food_id * 100 + 1,  food_id, '水分',       水分,       'g'    FROM v
UNION ALL SELECT food_id * 100 + 2,  food_id, '能量',       能量,       'kcal' FROM v
UNION ALL SELECT food_id * 100 + 3,  food_id, '蛋白质',     蛋白质,     'g'    FROM v
UNION ALL SELECT food_id * 100 + 4,  food_id, '脂肪',       脂肪,       'g'    FROM v
UNION ALL SELECT food_id * 100 + 5,  food_id, '碳水化合物', 碳水化合物, 'g'    FROM v
UNION ALL SELECT food_id * 100 + 6,  food_id, '膳食纤维',   膳食纤维,   'g'    FROM v
UNION ALL SELECT food_id * 100 + 7,  food_id, '胆固醇',     胆固醇,     'mg'   FROM v
UNION ALL SELECT food_id * 100 + 8,  food_id, '灰分',       灰分,       'g'    FROM v
UNION ALL SELECT food_id * 100 + 9,  food_id, '维生素A',    维生素A,    'μgRE' FROM v
UNION ALL SELECT food_id * 100 + 10, food_id, '胡萝卜素',   胡萝卜素,   'μg'   FROM v
UNION ALL SELECT food_id * 100 + 11, food_id, '视黄醇',     视黄醇,     'μg'   FROM v
UNION ALL SELECT food_id * 100 + 12, food_id, '维生素B1',   维生素B1,   'mg'   FROM v
UNION ALL SELECT food_id * 100 + 13, food_id, '维生素B2',   维生素B2,   'mg'   FROM v
UNION ALL SELECT food_id * 100 + 14, food_id, '烟酸',       烟酸,       'mg'   FROM v
UNION ALL SELECT food_id * 100 + 15, food_id, '维生素C',    维生素C,    'mg'   FROM v
UNION ALL SELECT food_id * 100 + 16, food_id, '维生素E',    维生素E,    'mg'   FROM v
UNION ALL SELECT food_id * 100 + 17, food_id, '钙',         钙,         'mg'   FROM v
UNION ALL SELECT food_id * 100 + 18, food_id, '磷',         磷,         'mg'   FROM v
UNION ALL SELECT food_id * 100 + 19, food_id, '钾',         钾,         'mg'   FROM v
UNION ALL SELECT food_id * 100 + 20, food_id, '钠',         钠,         'mg'   FROM v
UNION ALL SELECT food_id * 100 + 21, food_id, '镁',         镁,         'mg'   FROM v
UNION ALL SELECT food_id * 100 + 22, food_id, '铁',         铁,         'mg'   FROM v
UNION ALL SELECT food_id * 100 + 23, food_id, '锌',         锌,         'mg'   FROM v
UNION ALL SELECT food_id * 100 + 24, food_id, '铜',         铜,         'mg'   FROM v
UNION ALL SELECT food_id * 100 + 25, food_id, '硒',         硒,         'μg'   FROM v
UNION ALL SELECT food_id * 100 + 26, food_id, '锰',         锰,         'mg'   FROM v;

-- The nutrition dictionary's entries (bean FoodNutritionExplant, in xUtils' table name for it):
-- the nutrient names its search box suggests.
CREATE TABLE com_rallador_assistant_app_bean_FoodNutritionExplant (id INTEGER PRIMARY KEY, date_create_time TEXT,
  nutrition_makeup_name TEXT, nutrition_makeup_content TEXT, baidu_url TEXT, weiji_url TEXT, files TEXT);
INSERT INTO com_rallador_assistant_app_bean_FoodNutritionExplant (id, nutrition_makeup_name) VALUES
(1, '水分'), (2, '能量'), (3, '蛋白质'), (4, '脂肪'), (5, '碳水化合物'), (6, '膳食纤维'), (7, '胆固醇'),
(8, '灰分'), (9, '维生素A'), (10, '胡萝卜素'), (11, '视黄醇'), (12, '维生素B1'), (13, '维生素B2'),
(14, '烟酸'), (15, '维生素C'), (16, '维生素E'), (17, '钙'), (18, '磷'), (19, '钾'), (20, '钠'), (21, '镁'),
(22, '铁'), (23, '锌'), (24, '铜'), (25, '硒'), (26, '锰');
