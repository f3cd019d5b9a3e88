/*
 * Shows a fixed menu of nutrition-reference sections and opens the matching screen when one is
 * tapped. Row labels come from the knowledge_data_name_list string array, and icons come from the
 * images array at the same index. Before each launch the listener writes a section-specific type
 * number into shared preferences and passes the label as the "title" extra. Setup runs only when
 * isLoaded() reports false.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.util.SharedPreferanceUtils;

public class SonLookUpFragment extends BaseFragment {

    private ListView lv_sonLookUpFrag = null;
    /**
     * Icons matched by index to names. getCount uses names.length and getView indexes this array
     * at the same position, so the string array must not have more entries than the ten drawables
     * here.
     */
    private int[] images = {R.drawable.img_china_food_element_table, R.drawable.img_nutri_adi,
            R.drawable.img_food_tower, R.drawable.img_food_guide, R.drawable.img_food_change,
            R.drawable.img_body_index, R.drawable.img_clinic, R.drawable.img_people_nutri,
            R.drawable.img_illness_nutri, R.drawable.img_nutri_dictionary};
    /**
     * Loaded in initData; the adapter, the row labels and the "title" extra all depend on it.
     */
    private String[] names = null;
    private SonLookUpListAdapter lookUpListAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflateView(inflater, container, savedInstanceState, R.layout.sonlookupfrag_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips setup when isLoaded() reports true.
        if (!isLoaded()) {
            initView(view);
            initData();
            initListenner();
        }
    }

    private void initView(View v) {
        lv_sonLookUpFrag = (ListView) v.findViewById(R.id.lv_sonLookUpFrag);
    }

    private void initData() {
        // Must be set before the adapter is attached, because getCount reads names.length.
        names = getActivity().getResources().getStringArray(R.array.knowledge_data_name_list);
        lookUpListAdapter = new SonLookUpListAdapter(getActivity());
        lv_sonLookUpFrag.setAdapter(lookUpListAdapter);
    }

    private void initListenner() {
        lv_sonLookUpFrag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("title", names[position]);
                // Writes to the preferences store named by SHARED_KNOWLEDGE_CHANGE_TYPE; the type
                // written is chosen per row below.
                SharedPreferanceUtils sharedType = new SharedPreferanceUtils(
                        ConstantsString.SHARED_KNOWLEDGE_CHANGE_TYPE, getActivity());
                // Positions map to type numbers that do not follow row order, e.g. position 2
                // stores 5 and position 4 stores 4. Change this table together with the images and
                // names order.
                switch (position) {
                    case 0:
                        sharedType.setKnowLedgeType(1);
                        intent.setClass(getActivity(), ChinaFoodOneListActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        sharedType.setKnowLedgeType(2);
                        intent.setClass(getActivity(), NutriADIActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        sharedType.setKnowLedgeType(5);
                        intent.setClass(getActivity(), FoodPagodaActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        sharedType.setKnowLedgeType(6);
                        intent.setClass(getActivity(), FoodGuideActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        sharedType.setKnowLedgeType(4);
                        intent.setClass(getActivity(), FoodExchangeActivity.class);
                        startActivity(intent);
                        break;
                    case 5:
                        sharedType.setKnowLedgeType(9);
                        intent.setClass(getActivity(), BodyIndexActivity.class);
                        startActivity(intent);
                        break;
                    case 6:
                        sharedType.setKnowLedgeType(3);
                        intent.setClass(getActivity(), ClinicIndexActivity.class);
                        startActivity(intent);
                        break;
                    case 7:
                        sharedType.setKnowLedgeType(7);
                        intent.setClass(getActivity(), NutriPersonActivity.class);
                        startActivity(intent);
                        break;
                    case 8:
                        sharedType.setKnowLedgeType(8);
                        intent.setClass(getActivity(), NutriIllnessOneActivity.class);
                        startActivity(intent);
                        break;
                    // This row writes no type, so the value from the last section opened stays
                    // stored.
                    case 9:
                        intent.setClass(getActivity(), Nutri_DictionaryActivity.class);
                        startActivity(intent);
                        break;
                }

            }
        });
    }

    class SonLookUpListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context con = null;

        public SonLookUpListAdapter(Context context) {
            con = context;
            inflater = LayoutInflater.from(con);
        }

        @Override
        public long getItemId(int position) {
            // The click listener works from position alone, so this constant id and the null
            // getItem below are never used here.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // The row count follows the string resource, not the images array.
            return names.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (viewHolder == null) {
                viewHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.sonknowldg_list_layout, null);

                viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView_knowldg_list_left);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_knowldg_list_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Sets the icon as the view's background rather than its image source.
            viewHolder.img.setBackgroundResource(images[position]);

            viewHolder.textView.setText(names[position]);

            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView textView;
        }

    }
}
