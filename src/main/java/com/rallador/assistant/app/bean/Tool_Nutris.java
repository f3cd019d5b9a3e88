/*
 * Holds one row of reference values: a numeric id, an age string and thirty-one more string
 * values, twenty-two of them in _boy and _girl pairs. The class has no annotations, constructors
 * or overrides. It is filled only through its setters or by direct field access, equals and
 * hashCode use object identity, and it prints with the default Object text.
 */
package com.rallador.assistant.app.bean;

public class Tool_Nutris {

	/**
	 * Fields have package access rather than private, so other classes in this package can read or
	 * write them without the getters; id starts at 0 and every string at null.
	 */
	int id;
	/**
	 * age is kept as text, so a lookup by a number must convert it first.
	 */
	String age;
	/**
	 * Every value is a String: arithmetic, comparison or sorting needs Double.parseDouble or
	 * similar, which throws NumberFormatException on empty or non-numeric text, and a null field
	 * must be checked before parsing.
	 */
	String protein_boy;
	String protein_girl;
	String compounds_boy;
	String compounds_girl;
	String vitamin_a_boy;
	String vitamin_a_girl;
	/**
	 * vitamin_e and vitamin_c hold one value each, with no boy and girl split, unlike the vitamin
	 * fields around them.
	 */
	String vitamin_e;
	String vitamin_c;
	String vitamin_b1_boy;
	String vitamin_b1_girl;
	String vitamin_b2_boy;
	String vitamin_b2_girl;
	
	String nitrate_girl;
	String nitrate_boy;
	/**
	 * From ca through se, only the fe and zn fields split by boy and girl; the other six hold a
	 * single value each.
	 */
	String ca;
	String p;
	String na;
	String k; 
	String mg;
	String fe_boy;
	String fe_girl;
	String zn_boy;
	String zn_girl;
	String se; 
	
	/**
	 * The energy values come in three levels, light, amid and heavy, each with a boy and a girl
	 * field, so a caller picks among six fields by both level and sex.
	 */
	String energy_light_boy; 	
	String energy_light_girl;
	String energy_amid_boy; 	
	String energy_amid_girl;
	String energy_heavy_boy; 	
	String energy_heavy_girl;
	/**
	 * fat holds a single value with no boy and girl split.
	 */
	String fat;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	/**
	 * Getters return the stored reference as is, so a field that was never set comes back as null
	 * and callers must check it before use.
	 */
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getProtein_boy() {
		return protein_boy;
	}
	public void setProtein_boy(String protein_boy) {
		this.protein_boy = protein_boy;
	}
	public String getProtein_girl() {
		return protein_girl;
	}
	public void setProtein_girl(String protein_girl) {
		this.protein_girl = protein_girl;
	}
	public String getCompounds_boy() {
		return compounds_boy;
	}
	public void setCompounds_boy(String compounds_boy) {
		this.compounds_boy = compounds_boy;
	}
	public String getCompounds_girl() {
		return compounds_girl;
	}
	public void setCompounds_girl(String compounds_girl) {
		this.compounds_girl = compounds_girl;
	}
	public String getVitamin_a_boy() {
		return vitamin_a_boy;
	}
	public void setVitamin_a_boy(String vitamin_a_boy) {
		this.vitamin_a_boy = vitamin_a_boy;
	}
	public String getVitamin_a_girl() {
		return vitamin_a_girl;
	}
	public void setVitamin_a_girl(String vitamin_a_girl) {
		this.vitamin_a_girl = vitamin_a_girl;
	}
	public String getVitamin_e() {
		return vitamin_e;
	}
	public void setVitamin_e(String vitamin_e) {
		this.vitamin_e = vitamin_e;
	}
  
	
	public String getVitamin_c() {
		return vitamin_c;
	}
	public void setVitamin_c(String vitamin_c) {
		this.vitamin_c = vitamin_c;
	}
	public String getVitamin_b1_boy() {
		return vitamin_b1_boy;
	}
	public void setVitamin_b1_boy(String vitamin_b1_boy) {
		this.vitamin_b1_boy = vitamin_b1_boy;
	}
	public String getVitamin_b1_girl() {
		return vitamin_b1_girl;
	}
	public void setVitamin_b1_girl(String vitamin_b1_girl) {
		this.vitamin_b1_girl = vitamin_b1_girl;
	}
	
	
	public String getVitamin_b2_boy() {
		return vitamin_b2_boy;
	}
	public void setVitamin_b2_boy(String vitamin_b2_boy) {
		this.vitamin_b2_boy = vitamin_b2_boy;
	}
	public String getVitamin_b2_girl() {
		return vitamin_b2_girl;
	}
	public void setVitamin_b2_girl(String vitamin_b2_girl) {
		this.vitamin_b2_girl = vitamin_b2_girl;
	}
	public String getNitrate_boy() {
		return nitrate_boy;
	}
	public void setNitrate_boy(String nitrate_boy) {
		this.nitrate_boy = nitrate_boy;
	}
	public String getNitrate_girl() {
		return nitrate_girl;
	}
	public void setNitrate_girl(String nitrate_girl) {
		this.nitrate_girl = nitrate_girl;
	}
	
	public String getCa() {
		return ca;
	}
	public void setCa(String ca) {
		this.ca = ca;
	}
	public String getP() {
		return p;
	}
	public void setP(String p) {
		this.p = p;
	}
	public String getNa() {
		return na;
	}
	public void setNa(String na) {
		this.na = na;
	}
	public String getK() {
		return k;
	}
	public void setK(String k) {
		this.k = k;
	}
	public String getMg() {
		return mg;
	}
	public void setMg(String mg) {
		this.mg = mg;
	}
	
	
	public String getFe_boy() {
		return fe_boy;
	}
	public void setFe_boy(String fe_boy) {
		this.fe_boy = fe_boy;
	}
	public String getFe_girl() {
		return fe_girl;
	}
	public void setFe_girl(String fe_girl) {
		this.fe_girl = fe_girl;
	}
	public String getZn_boy() {
		return zn_boy;
	}
	public void setZn_boy(String zn_boy) {
		this.zn_boy = zn_boy;
	}
	public String getZn_girl() {
		return zn_girl;
	}
	public void setZn_girl(String zn_girl) {
		this.zn_girl = zn_girl;
	}
	public String getSe() {
		return se;
	}
	public void setSe(String se) {
		this.se = se;
	}
	public String getEnergy_light_boy() {
		return energy_light_boy;
	}
	public void setEnergy_light_boy(String energy_light_boy) {
		this.energy_light_boy = energy_light_boy;
	}
	public String getEnergy_light_girl() {
		return energy_light_girl;
	}
	public void setEnergy_light_girl(String energy_light_girl) {
		this.energy_light_girl = energy_light_girl;
	}
	
	public String getEnergy_amid_boy() {
		return energy_amid_boy;
	}
	public void setEnergy_amid_boy(String energy_amid_boy) {
		this.energy_amid_boy = energy_amid_boy;
	}
	public String getEnergy_amid_girl() {
		return energy_amid_girl;
	}
	public void setEnergy_amid_girl(String energy_amid_girl) {
		this.energy_amid_girl = energy_amid_girl;
	}
	public String getEnergy_heavy_boy() {
		return energy_heavy_boy;
	}
	public void setEnergy_heavy_boy(String energy_heavy_boy) {
		this.energy_heavy_boy = energy_heavy_boy;
	}
	public String getEnergy_heavy_girl() {
		return energy_heavy_girl;
	}
	public void setEnergy_heavy_girl(String energy_heavy_girl) {
		this.energy_heavy_girl = energy_heavy_girl;
	}
	public String getFat() {
		return fat;
	}
	public void setFat(String fat) {
		this.fat = fat;
	}

	
	
}
