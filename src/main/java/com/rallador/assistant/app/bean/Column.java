package com.rallador.assistant.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 资讯栏目：InformationFragment 每个栏目一页，NewsFragment 按 column_id 取列表。
 * Stored in the local DB (column_id is the server's id), read by Jackson from get_column_list, and
 * handed to NewsFragment as the Parcelable argument "column". equals compares all fields, so an
 * unchanged server list is recognised and the table is left alone.
 */
@Table(name = "news_column")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Column implements Parcelable {

	@Id
	@NoAutoIncrement
	private int column_id;
	private String column_name;
	private int column_seq;// 排序，大的在前

	public int getColumn_id() {
		return column_id;
	}

	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public int getColumn_seq() {
		return column_seq;
	}

	public void setColumn_seq(int column_seq) {
		this.column_seq = column_seq;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Column)) {
			return false;
		}
		Column other = (Column) o;
		return column_id == other.column_id && column_seq == other.column_seq
				&& (column_name == null ? other.column_name == null : column_name.equals(other.column_name));
	}

	@Override
	public int hashCode() {
		return column_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(column_id);
		dest.writeString(column_name);
		dest.writeInt(column_seq);
	}

	public static final Parcelable.Creator<Column> CREATOR = new Parcelable.Creator<Column>() {
		@Override
		public Column createFromParcel(Parcel in) {
			Column column = new Column();
			column.column_id = in.readInt();
			column.column_name = in.readString();
			column.column_seq = in.readInt();
			return column;
		}

		@Override
		public Column[] newArray(int size) {
			return new Column[size];
		}
	};
}
