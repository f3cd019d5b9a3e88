/*
 * Backs an auto-complete text box with a list of strings that the user can filter by prefix and
 * prune by tapping a delete icon. The full list is kept in mOriginalValues, and the rows on screen
 * come from mObjects, which only the ArrayFilter's publishResults assigns. Filtering runs on the
 * Filter's worker thread. It copies mOriginalValues under mLock, and the delete handler also
 * removes from that list under mLock. Entries containing multi-byte characters are turned into
 * pinyin by Trans2PinYin before the prefix test, and matching stops after maxMatch hits.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.util.Trans2PinYin;

import java.util.ArrayList;
import java.util.List;

public class Adp_AutoCEditText extends BaseAdapter implements Filterable{
	/**
	 * Guards mOriginalValues, because the filter thread copies it while the UI thread removes
	 * entries from it.
	 */
	private final Object mLock = new Object();
	private Context context ;
	private ArrayList<String> mOriginalValues ;
	/**
	 * Stays unset until the first filter pass publishes its results, so getCount and getItem
	 * depend on filtering having run once.
	 */
	private List<String> mObjects ;
	private ArrayFilter mFilter;
	/**
	 * Caps how many matches one filter pass collects; zero or a negative value turns the cap off.
	 */
	private int maxMatch = 5 ; 
	
	public Adp_AutoCEditText(Context context,ArrayList<String> mOriginalValues){  
		this.context = context ; 
	    this.mOriginalValues = mOriginalValues ; 
    }
	
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}
	
	@Override
	public int getCount()
	{
		return mObjects.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mObjects.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids are not stable once rows are deleted.
		return position;
	}
	

	@Override  
	public View getView(final int position, View convertView, ViewGroup parent) {  
	    ViewHolder holder;  
	    if (convertView == null) {  
	        holder = new ViewHolder();  
	        convertView = ((android.view.LayoutInflater)context.getSystemService  
	                (android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.addapter_autoctv, null);  
	        holder.tv = (TextView) convertView.findViewById(R.id.textView_search_name);  
	        holder.iv = (ImageView) convertView.findViewById(R.id.imageView_search_delete); 
	        
	        convertView.setTag(holder); 
	    } else {  
	        holder = (ViewHolder) convertView.getTag();  
	    }  
	    holder.tv.setText(mObjects.get(position)); 
	    holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the shown row, then removes the equal string from the full list;
				// ArrayList.remove(Object) drops only the first equal entry, so with duplicates
				// one copy stays in the full list.
				String str =  mObjects.remove(position); 
				synchronized (mLock) {
					mOriginalValues.remove(str); 
				}
				notifyDataSetChanged(); 
				
			}
		}); 
	    return convertView;  
	}  
  
	class ViewHolder {  
	    TextView tv;  
	    ImageView iv; 
	}  
	
	/**
	 * 获取所有的内容项 
	 * @return
	 */
	public ArrayList<String> getAllItems(){
		// Returns the live list the constructor received, including any deletions, not a copy.
		return mOriginalValues ; 
	}
	
	private class ArrayFilter extends Filter {  
		@Override  
		protected FilterResults performFiltering(CharSequence prefix) {  
			FilterResults results = new FilterResults();  
			// An empty or null prefix shows every entry, without the maxMatch cap.
			if (prefix == null || prefix.length() == 0) {  
			    synchronized (mLock) {  
			        ArrayList<String> list = new ArrayList<String>(mOriginalValues);  
			        results.values = list;  
			        results.count = list.size();  
			    }  
			} else {  
			    String prefixString = prefix.toString().toLowerCase();  
			    final ArrayList<String> values;
			    synchronized (mLock) {
			        values = new ArrayList<String>(mOriginalValues);
			    }
			    final int count = values.size();  
			    final ArrayList<String> newValues = new ArrayList<String>(count);  
			    for (int i = 0; i < count; i++) {
			    	//过滤规则 ：中文 拼音的前缀
			    	String thisStr = values.get(i) ;
			    	// If the platform-default encoding yields more bytes than there are chars, the
			    	// string holds a multi-byte (for example Chinese) character, so the whole
			    	// string is converted before matching; pure ASCII strings are matched as they
			    	// are.
			    	if(!(thisStr.getBytes().length==thisStr.length())){//判断是否是汉字
						thisStr = Trans2PinYin.getInstance().convertAll(thisStr) ; //全部转换 
			    	}

			        if (thisStr.toLowerCase().startsWith(prefixString)) {    
			            // The original string is stored, not its converted form, so the list still
			            // shows the Chinese text.
			            newValues.add(values.get(i));  
			        }  
			        // With maxMatch 5, the loop exits right after the fifth match is added,
			        // because size 5 > 4.
			        if(maxMatch>0 &&  newValues.size()>maxMatch-1)//结果集过大 就 跳出
			        	break;
			    }  
			    for(int i=0 ; i<newValues.size() ; i++)
			    System.out.println("第"+i+"个" +newValues.get(i)) ; 
			    
			    results.values = newValues;  
			    results.count = newValues.size();  
			}  
			return results;  
		}  
		@Override  
		protected void publishResults(CharSequence constraint,FilterResults results) {  
			mObjects = (List<String>) results.values;  
			// An empty result invalidates the list, so the drop-down is dismissed rather than left
			// showing an empty list.
			if (results.count > 0) {  
			    notifyDataSetChanged();  
			} else {  
			    notifyDataSetInvalidated();  
			}  
		}  
	}  
	

}
