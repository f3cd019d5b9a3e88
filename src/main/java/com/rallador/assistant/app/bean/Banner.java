/*
 * Holds a banner post as a row of the xUtils "banner" table and as a JSON model. Equality and hash
 * use only id, so two banners with the same id count as duplicates in sets and maps. JSON is
 * parsed either through JacksonUtil, for a single object or a list, or through Gson with a
 * TypeToken for a list.
 */
package com.rallador.assistant.app.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallador.assistant.app.util.JacksonUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

@Table(name = "banner")
public class Banner {
    @Column(column = "id")
    @NoAutoIncrement
    private int id;
    @Column(column = "column_id")
    private int column_id;
    @Column(column = "post_id")
    private int post_id;
    @Column(column = "post_name")
    private String post_name;
    @Column(column = "post_browse")
    private int post_browse;    // 浏览量
    @Column(column = "post_browse_image")
    private String post_browse_image;   // 图片
    @Column(column = "post_url_cn")
    private String post_url_cn; // Url
    @Column(column = "is_fav")
    private int is_fav; // 收藏
    @Column(column = "comment_number")
    private int comment_number;

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the column_id
     */
    public int getColumn_id() {
        return column_id;
    }

    /**
     * @param column_id
     *            the column_id to set
     */
    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    /**
     * @return the post_id
     */
    public int getPost_id() {
        return post_id;
    }

    /**
     * @param post_id
     *            the post_id to set
     */
    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    /**
     * @return the post_name
     */
    public String getPost_name() {
        return post_name;
    }

    /**
     * @param post_name
     *            the post_name to set
     */
    public void setPost_name(String post_name) {
        this.post_name = post_name;
    }

    /**
     * @return the post_browse
     */
    public int getPost_browse() {
        return post_browse;
    }

    /**
     * @param post_browse
     *            the post_browse to set
     */
    public void setPost_browse(int post_browse) {
        this.post_browse = post_browse;
    }

    /**
     * @return the post_browse_image
     */
    public String getPost_browse_image() {
        return post_browse_image;
    }

    /**
     * @param post_browse_image
     *            the post_browse_image to set
     */
    public void setPost_browse_image(String post_browse_image) {
        this.post_browse_image = post_browse_image;
    }

    /**
     * @return the post_url_cn
     */
    public String getPost_url_cn() {
        return post_url_cn;
    }

    /**
     * @param post_url_cn
     *            the post_url_cn to set
     */
    public void setPost_url_cn(String post_url_cn) {
        this.post_url_cn = post_url_cn;
    }

    /**
     * @return the is_fav
     */
    public int getIs_fav() {
        return is_fav;
    }

    /**
     * @param is_fav
     *            the is_fav to set
     */
    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    /**
     * @return the comment_number
     */
    public int getComment_number() {
        return comment_number;
    }

    /**
     * @param comment_number
     *            the comment_number to set
     */
    public void setComment_number(int comment_number) {
        this.comment_number = comment_number;
    }

    /**
     * Depends on id alone, matching equals; for example, id 5 gives 31 * 1 + 5 = 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    /**
     * Objects of different runtime classes are never equal, even with the same id; otherwise only
     * id is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Banner other = (Banner) obj;
        if (id != other.id)
            return false;
        return true;
    }

    /**
     * Propagates Jackson parse and mapping errors to the caller instead of returning null.
     */
    public static Banner json2Obj(String jsonStr) throws JsonParseException,
            JsonMappingException, IOException {
        return JacksonUtil.json2Obj(jsonStr, Banner.class);
    }

    /**
     * The unchecked cast relies on JacksonUtil building a List whose elements are Banner.
     */
    public static List<Banner> json2List(String jsonStr) throws Exception {
        List<Banner> ppList = (List<Banner>) JacksonUtil.json2Collection(jsonStr, List.class,
                Banner.class);
        return ppList;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type List<Banner>, which erasure would
     * otherwise lose.
     */
    public static List<Banner> json2List2(String jsonStr) {
        Type type = new TypeToken<List<Banner>>() {// 数组类型
        }.getType();
        List<Banner> ppList = new Gson().fromJson(jsonStr, type);
        return ppList;
    }
}
