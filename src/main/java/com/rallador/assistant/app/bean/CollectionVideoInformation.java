package com.rallador.assistant.app.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallador.assistant.app.util.JacksonUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Stored in table "CollectionVideoInformation". It is Serializable so instances can be put in an
 * Intent or Bundle.
 */
@Table(name = "CollectionVideoInformation")
public class CollectionVideoInformation implements Serializable {
    /**
     * The primary key comes from the server because auto-increment is off. Saving two records with
     * the same id maps them to the same row.
     */
    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private int id;
    @Column(column = "date_create_time")
    private String date_create_time;
    @Column(column = "user_id")
    private int user_id;
    @Column(column = "collect_time")
    private String collect_time;
    @Column(column = "thetype")
    private int thetype;
    @Column(column = "title")
    private String title;
    /**
     * Kept as a String, so the count is stored exactly as received with no numeric parsing.
     */
    @Column(column = "view_num")
    private String view_num;
    @Column(column = "image")
    private String image;
    @Column(column = "video_id")
    private String video_id;
    @Column(column = "tag")
    private String tag;
    @Column(column = "column_id")
    private int column_id;
    @Column(column = "post_id")
    private int post_id;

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
     * @return the date_create_time
     */
    public String getDate_create_time() {
        return date_create_time;
    }

    /**
     * @param date_create_time
     *            the date_create_time to set
     */
    public void setDate_create_time(String date_create_time) {
        this.date_create_time = date_create_time;
    }

    /**
     * @return the user_id
     */
    public int getUser_id() {
        return user_id;
    }

    /**
     * @param user_id
     *            the user_id to set
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * @return the collect_time
     */
    public String getCollect_time() {
        return collect_time;
    }

    /**
     * @param collect_time
     *            the collect_time to set
     */
    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }

    /**
     * @return the thetype
     */
    public int getThetype() {
        return thetype;
    }

    /**
     * @param thetype
     *            the thetype to set
     */
    public void setThetype(int thetype) {
        this.thetype = thetype;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the view_num
     */
    public String getView_num() {
        return view_num;
    }

    /**
     * @param view_num
     *            the view_num to set
     */
    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param image
     *            the image to set
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * @return the video_id
     */
    public String getVideo_id() {
        return video_id;
    }

    /**
     * @param video_id
     *            the video_id to set
     */
    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag
     *            the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Jackson path. The element type is taken from the class argument, and the cast to the typed
     * list is unchecked. Parse errors are thrown to the caller.
     */
    public static List<CollectionVideoInformation> json2List(String jsonStr)
            throws Exception {
        List<CollectionVideoInformation> ppList = (List<CollectionVideoInformation>) JacksonUtil
                .json2Collection(jsonStr, List.class,
                        CollectionVideoInformation.class);
        return ppList;
    }

    /**
     * Gson path. The TypeToken subclass carries the element type. A null or empty string yields
     * null, and malformed JSON throws JsonSyntaxException.
     */
    public static List<CollectionVideoInformation> json2List2(String jsonStr) {
        Type type = new TypeToken<List<CollectionVideoInformation>>() {// 数组类型
        }.getType();
        List<CollectionVideoInformation> ppList = new Gson().fromJson(jsonStr,
                type);
        return ppList;
    }

    /**
     * Lists every field, including nulls printed as "null". equals and hashCode are not
     * overridden, so two instances with the same id are still distinct objects in collections.
     */
    @Override
    public String toString() {
        return "CollectionVideoInformation [id=" + id + ", date_create_time="
                + date_create_time + ", user_id=" + user_id
                + ", collect_time=" + collect_time + ", thetype=" + thetype
                + ", title=" + title + ", view_num=" + view_num + ", image="
                + image + ", video_id=" + video_id + ", tag=" + tag
                + ", column_id=" + column_id + ", post_id=" + post_id + "]";
    }

}
