package com.rallador.assistant.app.util;

import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.rallador.assistant.app.bean.Banner;
import com.rallador.assistant.app.bean.CustomerBMIRecode;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.bean.CustomerInfoDetialBackup;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.bean.FoodNutrition;
import com.rallador.assistant.app.bean.FoodNutritionExplant;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.bean.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the xUtils DbUtils handle. The generic load and delete wrappers first check
 * that the entity's table exists. Raw-SQL queries rank food nutrients and map the cursor columns
 * into FoodNutrition or Food beans. An importer parses a server JSON payload into Food,
 * FoodNutrition and FoodNutritionExplant rows. Text values placed in raw SQL pass through
 * escapeSql, while integer ids are concatenated directly. The load helpers return null when the
 * table has not been created yet, so callers must handle null as well as an empty result.
 */
public class DbHelper {

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(DbUtils dbUtils, User info, String values) throws DbException {
        // The single string goes to the varargs column list, so only that one column of the user
        // row is written.
        updateData(dbUtils, info, values);
    }

    /**
     * 删除用户信息
     */
    public static void deleteUserInfo(DbUtils dbUtils) throws DbException {
        deleteData(dbUtils, User.class);
    }

    /**
     * 删除所有客户信息
     */
    public static void deleteCustomerInfo(DbUtils dbUtils) throws DbException {
        // The three tables are cleared one after another; each call is skipped on its own if its
        // table is missing.
        deleteData(dbUtils, CustomerInfoDetial.class);

        deleteData(dbUtils, CustomerInfoDetialBackup.class);

        deleteData(dbUtils, CustomerBMIRecode.class);
    }

    /**
     * 根据条件删除客户信息备份表
     */

    public static void delCustomerInfoDetialBackup(DbUtils dbUtils, int Id) throws DbException {
        deleteDataByCondition(dbUtils, CustomerInfoDetialBackup.class, "id", "=", Id);
    }

    /**
     * 获取用户个人信息
     */
    public static User getUserInfo(DbUtils dbUtils) throws DbException {
        // Returns the first User row, or null when the User table does not exist.
        return loadObjDataFromDB(dbUtils, User.class);
    }

    /*************************************** 资讯 ***************************************************/

    /**
     * 根据栏目Id删除已缓存的资讯内容
     */

    public static void deleteInformation(DbUtils dbUtils, int columnId) throws DbException {
        deleteDataByCondition(dbUtils, Information.class, "column_id", "=", columnId);
    }

    /**
     * 根据资讯 postId 读取详情
     */

    public static Information getInformationByPostId(DbUtils dbUtils, int postId) throws DbException {
        // findFirst yields one row even when several rows share a post_id.
        return loadObjDataFromDBByCondition(dbUtils, Information.class, "post_id", "=", postId);
    }
    /**
     * 根据栏目Id删除缓存的Banner
     */

    public static void deleteBanner(DbUtils dbUtils, int columnId) throws DbException {
        deleteDataByCondition(dbUtils, Banner.class, "column_id", "=", columnId);
    }

    /**
     * 根据Banner的 postId 读取详情
     */
    public static Banner getBannerByPostId(DbUtils dbUtils, int postId) throws DbException {
        return loadObjDataFromDBByCondition(dbUtils, Banner.class, "post_id", "=", postId);
    }

    /**************************************** 数据库查询 **********************************************/

    /**
     * 根据分类Id和成份名获取同类食物的成份值(降序)
     */
    public static List<FoodNutrition> getSameCategoryFood2(DbUtils dbUtils, int pid, String makeupName)
            throws DbException {
        // The subquery restricts the ranking to foods whose pid equals the given category. Only
        // food_id, makeup_value and unit are filled in, so title stays unset.
        String whereStr = "WHERE makeup_name='" + escapeSql(makeupName) + "' AND food_id IN  ";
        String subQuery = "(SELECT id FROM Food WHERE pid=" + pid + ") ";

        String table = "SELECT food_id,makeup_value,unit FROM FoodNutrition " + whereStr + subQuery
                + "ORDER BY makeup_value desc ";

        Cursor cursor = exeSQL(dbUtils, table);
        List<FoodNutrition> foodNutritionList = new ArrayList<FoodNutrition>();
        // A null cursor gives an empty list rather than null.
        if (cursor == null) {
            return foodNutritionList;
        }
        while (cursor.moveToNext()) {
            FoodNutrition foodNutrition = new FoodNutrition();
            int food_id = cursor.getInt(cursor.getColumnIndex("food_id"));
            double makeup_value = cursor.getDouble(cursor.getColumnIndex("makeup_value"));
            String unit = cursor.getString(cursor.getColumnIndex("unit"));
            foodNutrition.setFood_id(food_id);
            foodNutrition.setMakeup_value(makeup_value);
            foodNutrition.setUnit(unit);
            foodNutritionList.add(foodNutrition);
        }
        cursor.close();
        return foodNutritionList;
    }

    /**
     * 根据分类Id获取同组的所有食物营养成份
     */
    public static List<FoodNutrition> getSameCategoryFood(DbUtils dbUtils, int pid, int id) throws DbException {
        // order_num is 1 plus the count of rows for the same makeup_name, of any food in that pid,
        // with a larger makeup_value. Values 5, 3, 3 rank 1, 2, 2.
        String table = " Select "//
                + "f.id,"//
                + "f.title,"//
                + "n.makeup_name,"//
                + "n.makeup_value,"//
                + "(" //
                + " select count(1) "//
                + "FROM " //
                + "FoodNutrition n0," //
                + "Food       f0 " //
                + "where " //
                + "f0.id = n0.food_id"//
                + "	AND f0.pid = " + pid + " "//
                + "	AND n0.makeup_name=n.makeup_name "//
                + "	AND n0.makeup_value > n.makeup_value "//
                + ")+1 AS order_num "//
                + "from Food f "//
                + "INNER JOIN FoodNutrition n ON f.id = n.food_id "//
                + "AND f.pid = " + pid + " and f.id = " + id;//

        // Yields one row per nutrient of food id. If that food is not in category pid, the join
        // matches nothing and the list is empty.
        Cursor cursor = exeSQL(dbUtils, table);

        List<FoodNutrition> foodNutritionList = new ArrayList<FoodNutrition>();
        if (cursor == null) {
            return foodNutritionList;
        }
        while (cursor.moveToNext()) {
            FoodNutrition foodNutrition = new FoodNutrition();
            String makeup_name = cursor.getString(cursor.getColumnIndex("makeup_name"));
            double makeup_value = cursor.getDouble(cursor.getColumnIndex("makeup_value"));
            int order_num = cursor.getInt(cursor.getColumnIndex("order_num"));
            foodNutrition.setMakeup_name(makeup_name);
            foodNutrition.setMakeup_value(makeup_value);
            foodNutrition.setOrder_num(order_num);
            foodNutritionList.add(foodNutrition);
        }
        cursor.close();
        return foodNutritionList;
    }

    /**
     * 根据分类目，成份名统计出在这个成份下此分类所有valueType类型的值
     */
    public static List<FoodNutrition> getSameCategoryFood(DbUtils dbUtils, int pid, String valueType)
            throws DbException {
        // Only leaf foods count, and rows whose makeup_value is the empty string are left out.
        String whereStr = " where "//
                + "f.pid = " + pid//
                + " and f.is_leaf=1" //
                + " and n.makeup_name='" + escapeSql(valueType) + "'"//
                + " and n.makeup_value <> '' ";//

        // distinct removes duplicate joined rows. limit 0,100 keeps the first 100 rows after the
        // descending sort.
        String table = "select distinct "//
                + "f.id,"//
                + "f.title,"//
                + "n.makeup_value,"//
                + "n.unit "//
                + "from Food f inner join FoodNutrition n on f.id = n.food_id "//
                + whereStr//
                + "order by n.makeup_value desc limit 0,100";//

        Cursor cursor = exeSQL(dbUtils, table);
        List<FoodNutrition> foodNutritionList = new ArrayList<FoodNutrition>();
        if (cursor == null) {
            return foodNutritionList;
        }
        while (cursor.moveToNext()) {
            FoodNutrition foodNutrition = new FoodNutrition();
            String title = cursor.getString(cursor.getColumnIndex("title"));
            // Here the food id comes from the f.id column, which the cursor names id.
            int food_id = cursor.getInt(cursor.getColumnIndex("id"));
            double makeup_value = cursor.getDouble(cursor.getColumnIndex("makeup_value"));
            String unit = cursor.getString(cursor.getColumnIndex("unit"));
            foodNutrition.setTitle(title);
            foodNutrition.setFood_id(food_id);
            foodNutrition.setMakeup_value(makeup_value);
            foodNutrition.setUnit(unit);
            foodNutritionList.add(foodNutrition);
        }
        cursor.close();
        return foodNutritionList;
    }

    /**
     * 根据成份名统计出在这个成份下所有valueType类型的降序值
     */
    public static List<FoodNutrition> getAllFoodRanking(DbUtils dbUtils, String valueType) throws DbException {
        // Same filter as the per-category version, but taken across every category.
        String whereStr = "where n.makeup_name='" + escapeSql(valueType) + "' and f.is_leaf = 1 and n.makeup_value <> '' ";

        String table = "SELECT distinct " + "f.title," + "n.food_id," + "n.makeup_value," + "n.unit "
                + "from FoodNutrition n INNER JOIN Food f ON n.food_id = f.id " + whereStr
                + "ORDER BY n.makeup_value DESC limit 0,100";

        Cursor cursor = exeSQL(dbUtils, table);
        List<FoodNutrition> foodNutritionList = new ArrayList<FoodNutrition>();
        if (cursor == null) {
            return foodNutritionList;
        }
        while (cursor.moveToNext()) {
            FoodNutrition foodNutrition = new FoodNutrition();
            String title = cursor.getString(cursor.getColumnIndex("title"));
            // This query selects n.food_id, so the cursor column is food_id rather than id.
            int food_id = cursor.getInt(cursor.getColumnIndex("food_id"));
            double makeup_value = cursor.getDouble(cursor.getColumnIndex("makeup_value"));
            String unit = cursor.getString(cursor.getColumnIndex("unit"));
            foodNutrition.setTitle(title);
            foodNutrition.setFood_id(food_id);
            foodNutrition.setMakeup_value(makeup_value);
            foodNutrition.setUnit(unit);
            foodNutritionList.add(foodNutrition);
        }
        cursor.close();
        return foodNutritionList;
    }

    /**
     * 搜索时从数据库查询数据(未排序)
     */
    public static List<Food> searchFoodNoRanking(DbUtils dbUtils, String foodName) throws DbException {
        // 每个字符之间插入通配符，构造 '%a%b%' 形式的模糊匹配
        StringBuilder sb = new StringBuilder();
        // For input ab the pattern becomes '%a%b%', which matches any title containing a and then
        // b, with any characters between or around them.
        sb.append("'");
        for (int i = 0; i < foodName.length(); i++) {
            sb.append("%");
            // Only quotes are escaped, so a % or _ typed by the user keeps its wildcard meaning in
            // LIKE.
            sb.append(escapeSql(String.valueOf(foodName.charAt(i))));
            if (foodName.length() - 1 == i) {
                sb.append("%");
                sb.append("'");
            }
        }
        // SQLite compares table names without regard to case, so food names the same table as
        // Food.
        String table = "SELECT id,title from food where is_leaf=1 and title like " + sb.toString();
        Cursor cursor = exeSQL(dbUtils, table);
        List<Food> foodList = new ArrayList<Food>();
        if (cursor == null) {
            return foodList;
        }
        Food food;
        while (cursor.moveToNext()) {
            food = new Food();
            int food_id = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            food.setId(food_id);
            food.setTitle(title);
            foodList.add(food);
        }
        cursor.close();
        return foodList;
    }

    /**
     * 根据Id获取所有营养成份
     */
    public static List<FoodNutrition> getFoodNutritions(DbUtils dbUtils, int foodId)
            throws DbException {
        // Unlike the load helpers, this query is not preceded by a table-existence check.
        return dbUtils.findAll(Selector.from(FoodNutrition.class).where("food_id", "=", foodId));

    }

    /**
     * 更新并保存数据
     */
    public static void updateOrSaveFoodData(DbUtils dbUtils, String result) {
        try {
            // Expects status as a boolean and data as an object holding three optional arrays.
            // Each array element carries its record as a JSON string under data, which the bean's
            // parser reads.
            JSONObject object = new JSONObject(result);
            List<Food> foodList = null;
            List<FoodNutrition> nutritionsList = null;
            List<FoodNutritionExplant> foodNutritionExplantsList = null;
            int i = 0;
            // When status is false, nothing is written.
            if (object.getBoolean("status")) {
                object = object.getJSONObject("data");

                // isNull is true both for a missing key and for JSON null, so either one skips
                // that table.
                if (!object.isNull("na_kl_food")) {
                    JSONArray jsonArray_food = object.getJSONArray("na_kl_food");
                    foodList = new ArrayList<Food>();

                    for (i = 0; i < jsonArray_food.length(); i++) {
                        String jsonObj_food = jsonArray_food.getJSONObject(i).getString("data");
                        foodList.add(Food.json2Food(jsonObj_food));
                    }
                    // 保存Food
                    saveOrUpdateData2Db(dbUtils, foodList);
                }
                if (!object.isNull("na_kl_food_nutrition")) {
                    JSONArray jsonArray_food_nutrition = object.getJSONArray("na_kl_food_nutrition");
                    nutritionsList = new ArrayList<FoodNutrition>();
                    for (i = 0; i < jsonArray_food_nutrition.length(); i++) {
                        String jsonObj_food_nutrition_item = jsonArray_food_nutrition.getJSONObject(i).getString(
                                "data");
                        nutritionsList.add(FoodNutrition.json2Food(jsonObj_food_nutrition_item));
                    }
                    // 保存FoodNutrition
                    saveOrUpdateData2Db(dbUtils, nutritionsList);
                }
                if (!object.isNull("na_kl_numtrient_explanat")) {
                    JSONArray nutritionExplantArray = object.getJSONArray("na_kl_numtrient_explanat");
                    foodNutritionExplantsList = new ArrayList<FoodNutritionExplant>();

                    for (i = 0; i < nutritionExplantArray.length(); i++) {
                        String nutritionExplant = nutritionExplantArray.getJSONObject(i).getString("data");
                        FoodNutritionExplant foodNutriEx = new FoodNutritionExplant();
                        foodNutriEx = foodNutriEx.json2Obj(nutritionExplant);
                        // The files string of each element is stored on the explanation bean
                        // alongside its parsed data.
                        String filesPath = nutritionExplantArray.getJSONObject(i).getString("files");

                        foodNutriEx.setFiles(filesPath);
                        foodNutritionExplantsList.add(foodNutriEx);
                        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                    }
                    // 保存FoodNutritionExplant
                    saveOrUpdateData2Db(dbUtils, foodNutritionExplantsList);
                }
            }
        } catch (JSONException e) {
            // An exception aborts the import at that point. Tables already saved keep their new
            // rows, and the remaining arrays are not processed.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******************************** 数据库工具方法 ********************************/

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, for example
        // O'Neil becomes O''Neil. A null input stays null and ends up as the text null once
        // concatenated.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 表是否存在
     */
    public static boolean tableExist(DbUtils dbUtils, Class<?> clientObj) throws DbException {
        return dbUtils.tableIsExist(clientObj);
    }

    /**
     * 保存或更新单个对象
     */
    public static void saveOrUpdateData2Db(DbUtils dbUtils, Object obj) throws DbException {
        dbUtils.saveOrUpdate(obj);

    }

    /**
     * 保存或更新集合对象
     */
    public static void saveOrUpdateData2Db(DbUtils dbUtils, List<?> objList) throws DbException {
        dbUtils.saveOrUpdateAll(objList);
    }

    /**
     * 执行SQL
     */
    public static Cursor exeSQL(DbUtils dbUtils, String sql) throws DbException {
        // The caller owns the returned cursor and must close it.
        return dbUtils.execQuery(sql);
    }

    /**
     * 加载全部数据
     */
    @SuppressWarnings({ "unchecked" })
    public static <T> T loadListDataFromDb(DbUtils dbUtils, Class<?> clientObj) throws DbException {
        // T is inferred at the call site, so assigning the result to the wrong type fails with a
        // ClassCastException in the caller, not here.
        if (!tableExist(dbUtils, clientObj)) {
            return null;
        }
        return (T) dbUtils.findAll(clientObj);
    }

    /**
     * 加载某一个对象
     */
    @SuppressWarnings({ "unchecked" })
    public static <T> T loadObjDataFromDB(DbUtils dbUtils, Class<?> clientObj) throws DbException {
        if (!tableExist(dbUtils, clientObj)) {
            return null;
        }
        return (T) dbUtils.findFirst(clientObj);
    }

    /**
     * 根据条件读取数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadListDataFromDB(DbUtils dbUtils, Class<?> clientObj, String strColumn, String strOpearor,
            String strValue) throws DbException {
        // The value is bound as a string in the where clause.
        if (!tableExist(dbUtils, clientObj)) {
            return null;
        }
        return (T) dbUtils.findAll(Selector.from(clientObj).where(strColumn, strOpearor, strValue));
    }

    /**
     * Combines two conditions with AND and sorts by orderBy, descending when desc is true; returns
     * null if the table is missing.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadListDataFromDB(DbUtils dbUtils, Class<?> clientObj, String strColumn, String strOpt,
            String strVal, String strColumn1, String Opt_1, String strVal_1, String orderBy, boolean desc)
            throws DbException {
        if (!tableExist(dbUtils, clientObj)) {
            return null;
        }
        return (T) dbUtils.findAll(Selector.from(clientObj).where(
                WhereBuilder.b(strColumn, strOpt, strVal).and(strColumn1, Opt_1, strVal_1)).orderBy(orderBy, desc));
    }

    /**
     * 根据条件读取某一个对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadObjDataFromDBByCondition(DbUtils dbUtils, Class<?> clientObj, String strColumn,
            String strOpearor, Object value) throws DbException {
        if (!tableExist(dbUtils, clientObj)) {
            return null;
        }
        // Returns a single matching row, or null when the table does not exist.
        return (T) dbUtils.findFirst(Selector.from(clientObj).where(strColumn, strOpearor, value));
    }

    /**
     * 根据条件读取数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadListDataFromDb(DbUtils dbUtils, Class<?> clientObj, String strColumn, String strOpearor,
            Object value) throws DbException {
        if (!tableExist(dbUtils, clientObj)) {
            // This overload is the only one that logs when the table is missing.
            Log.i("zj", "table is not exist");
            return null;
        }
        return (T) dbUtils.findAll(Selector.from(clientObj).where(strColumn, strOpearor, value));
    }

    /**
     * 删除所有数据
     */
    public static void deleteData(DbUtils dbUtils, Class<?> clientObj) throws DbException {
        if (!tableExist(dbUtils, clientObj)) {
            return;
        }
        // Returns quietly when the table is missing, so clearing a table that was never created
        // does nothing.
        dbUtils.deleteAll(clientObj);
    }

    /**
     * 根据条件删除某一条数据
     */
    public static void deleteDataByCondition(DbUtils dbUtils, Class<?> clientObj, String strColumn, String strOpearor,
            Object value) throws DbException {
        if (!tableExist(dbUtils, clientObj)) {
            return;
        }
        // Removes every row that matches the condition, not only the first.
        dbUtils.delete(clientObj, WhereBuilder.b(strColumn, strOpearor, value));
    }

    /**
     * 修改某一个特定的值
     */
    public static <T> void updateData(DbUtils dbUtils, T t, String... ColumnNames) throws DbException {
        // Writes only the named columns of t, with the row chosen by t's id.
        dbUtils.update(t, ColumnNames);
    }

}
