/*
 * Table names for the local food knowledge database.
 */
package com.rallador.assistant.app.constants;

/**   
* 描述:  表名</br>
 */
public class ConstantsTable {
	
	public static final String TABLE_FOOD = "na_kl_food";
	
	public static final String TABLE_FOOD_NUTRITRON_EXPLANT = "na_kl_numtrient_explanat";
	
	public static final String TABLE_FOOD_NUTRITION = "na_kl_food_nutrition";
}
