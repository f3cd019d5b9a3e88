/*
 * Runs a keyword search against the api/knowledge/search endpoint and lists the results. Tapping a
 * result opens a screen chosen by its type and pid. onCreate injects the annotated views first,
 * then sets the header, app context, adapter and listeners. If a "search_content" extra was
 * passed, it searches immediately. search() sends a GET request, and on a successful reply it
 * replaces the contents of mSearchResults, the list the adapter displays.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.CriterionOneListBean;
import com.rallador.assistant.app.bean.Food;
import com.rallador.assistant.app.bean.KnowledgeTwoListBean;
import com.rallador.assistant.app.bean.SearchResult;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.personal.PersonalBaseActivity;
import com.rallador.assistant.app.util.InputMethodUtils;
import com.rallador.assistant.app.util.StringUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchActivity extends PersonalBaseActivity implements View.OnClickListener {

    private static final String   TAG    = "zj";
    private static final boolean  DEBUG  = true;
    private static final String   TITLE  = "搜索";

    private AppContext            mAppContext;

    @ViewInject(R.id.search_txt_content) private EditText mEditSearch;
    @ViewInject(R.id.btn_search)         private Button   mBtnSearch;
    @ViewInject(R.id.search_list)        private ListView mListView;
    @ViewInject(R.id.progressbar_wrapper) private View  mProgress;

    /**
     * This one list object is shared with the adapter. search() changes it in place with clear and
     * addAll, so the adapter keeps seeing the current data after notifyDataSetChanged.
     */
    private ArrayList<SearchResult>      mSearchResults = new ArrayList<SearchResult>() ;
    private KnowledgeSearchListAdapter   mAdapter;
    private String                       mSearchContent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_search_layout);
        // The @ViewInject fields stay null until this call, so it must come before initView,
        // initData and initListener.
        ViewUtils.inject(this);
        initView();
        initVariable();
        initData();
        initListener();
    }

    private void initData() {
        mSearchContent = getIntent().getStringExtra("search_content");

        mAdapter = new KnowledgeSearchListAdapter(this, mSearchResults);
        mListView.setAdapter(mAdapter);

        // The text is put into the edit box because search() reads its keywords from the box, not
        // from the extra.
        if(!StringUtils.isEmpty(mSearchContent)){
            mEditSearch.setText(mSearchContent);
            search();
        }
    }

    private void initVariable() {
        mAppContext = AppContext.getAppContext();
    }

    private void initListener() {
        mListView.setOnItemClickListener(searchItemClick);
        mBtnSearch.setOnClickListener(searchListener);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key from a hardware keyboard. The event is consumed
                // (true) even when the text is blank and no search runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    //search提交表单
                    if (!TextUtils.isEmpty(mEditSearch.getText().toString().trim())) {
                        //关闭输入法
                        InputMethodUtils.closeInputMethod(mEditSearch,KnowledgeSearchActivity.this);
                        mProgress.setVisibility(View.VISIBLE);
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (!TextUtils.isEmpty(mEditSearch.getText().toString().trim())) {
                //关闭输入法
                InputMethodUtils.closeInputMethod(mEditSearch,KnowledgeSearchActivity.this);
                mProgress.setVisibility(View.VISIBLE);
                search();
            }
        }
    };


    private void search() {
        RequestParams params = new RequestParams();
        // Offset 0 with a page size of 100000 asks for every match in a single response; no
        // further pages are requested.
        params.addQueryStringParameter("keywords", mEditSearch.getText().toString().trim());
        params.addQueryStringParameter("offset", "0");
        params.addQueryStringParameter("per_page", "100000");
        // This sets the cache expiry, 3000 ms, on the shared HttpUtils instance held by
        // AppContext, so other requests made through it are affected too.
        mAppContext.mHttpUtils.configDefaultHttpCacheExpiry(3000);
        mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL("api/knowledge/search"), params, new RequestCallBack<String>() {
            @Override public void onFailure(HttpException e, String s) {
                mProgress.setVisibility(View.GONE);
            }
            @Override public void onSuccess(ResponseInfo<String> result) {
                mProgress.setVisibility(View.GONE);
                // A response served from the cache is accepted even without a 200 status.
                if (result != null && (result.statusCode == 200 || result.resultFormCache)) {
                    if (result.result == null) {
                        UIHelper.toastMessage(KnowledgeSearchActivity.this, R.string.error_connect);
                        if(mSearchResults != null){
                            mSearchResults.size();
                        }
                    } else {
                        debug("search result="+result.result);
                        try {
                            JSONObject jsonObject = new JSONObject(result.result);
                            // "1000" is the success code in the reply's stacode field. Any other
                            // code is reported as a connection error, and the list is left as it
                            // was.
                            if("1000".equals(jsonObject.getString("stacode"))) {
                                // A null, empty-string or "[]" data field is reported as no
                                // results, and the previous list is cleared.
                                if(jsonObject.getString("data") == null || jsonObject.getString("data").equals("[]") || jsonObject.getString("data").equals("")) {
                                    mSearchResults.clear();
                                    mAdapter.notifyDataSetChanged();
                                    UIHelper.toastMessage(KnowledgeSearchActivity.this, "无搜索结果");
                                } else {
                                    // Only a non-empty parsed list replaces the current results. A
                                    // null or empty parse leaves the previous results on screen
                                    // without a message.
                                    ArrayList<SearchResult> result1 = SearchResult.json2List(jsonObject.getString("data"));
                                    if(result1 != null && result1.size() != 0){
                                        mSearchResults.clear();
                                        mSearchResults.addAll(result1);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }else{
                                UIHelper.toastMessage(KnowledgeSearchActivity.this, R.string.error_connect);
                            }
                        } catch (JSONException e){
                            // Malformed JSON is logged and reported as a connection error, and the
                            // list stays as it was.
                            e.printStackTrace();
                            UIHelper.toastMessage(KnowledgeSearchActivity.this, R.string.error_connect);
                        }
                    }
                }else{
                    UIHelper.toastMessage(KnowledgeSearchActivity.this, R.string.error_connect);
                    if(mSearchResults != null){
                        mSearchResults.size();
                    }
                }
            }
        });
    }


    private AdapterView.OnItemClickListener searchItemClick = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchResult result = mAdapter.getItem(position);
            // Type 0 entries are routed by pid: "2", "6" and "7" open a web page, "3" a clinic,
            // "8" a nutrition illness, and any other pid a food screen. Type 1 entries are
            // criteria. Results of any other type do nothing when tapped.
            if(result.getType() == 0){
                if("2".equals(result.getPid()) || "6".equals(result.getPid()) || "7".equals(result.getPid())){ // 网页展示
                    Intent intent = new Intent(KnowledgeSearchActivity.this, KnowledgeSearchWebActivity.class);
                    intent.putExtra("title", result.getTitle());
                    // The result's url is appended to SERVER_URL_TEST, so it is expected to be a
                    // server-relative path.
                    intent.putExtra("url", ConstantsNetwork.SERVER_URL_TEST + result.getUrl());
                    startActivity(intent);
                }else if("3".equals(result.getPid())){// 诊所
                    KnowledgeTwoListBean clinic = new KnowledgeTwoListBean();
                    clinic.setTitle(result.getTitle());
                    clinic.setId(String.valueOf(result.getId()));
                    clinic.setPid(result.getPid());

                    Intent intent = new Intent(KnowledgeSearchActivity.this, ClinicDetailsActivity.class);
                    intent.putExtra("clinicClass", clinic);
                    startActivity(intent);

                }else if("8".equals(result.getPid())){ // 营养疾病
                    KnowledgeTwoListBean sick = new KnowledgeTwoListBean();
                    sick.setTitle(result.getTitle());
                    sick.setId(String.valueOf(result.getId()));
                    sick.setPid(result.getPid());

                    Intent intent = new Intent(KnowledgeSearchActivity.this, NutriIllnessTwoActivity.class);
                    intent.putExtra("illOne", sick);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent();
                    Food food = new Food();
                    food.setTitle(result.getTitle());
                    food.setId(result.getId());
                    // pid=0跳转二级列表；否则跳转详情
                    if(result.getPid().equals("0")){
                        intent.setClass(KnowledgeSearchActivity.this, ChinaFoodTwoListActivity.class);
                    }else{
                        food.setPid(Integer.parseInt(result.getPid()));
                        intent.setClass(KnowledgeSearchActivity.this, FoodDetailsActivity.class);
                    }
                    intent.putExtra("mFood", food);
                    startActivity(intent);
                }
            }else if(result.getType() == 1){ // 国博士法则
                // For criteria, pid "0" marks a top-level entry that opens its sub-list. Any other
                // pid opens the detail screen. The id is turned into a string by concatenation in
                // both branches.
                if(result.getPid().equals("0")){
                    Intent intent = new Intent(KnowledgeSearchActivity.this.getActivity(), CriterionListTwoActivity.class);
                    CriterionOneListBean criterion1 = new CriterionOneListBean();
                    criterion1.setId(result.getId() + "");
                    criterion1.setTitle(result.getTitle());
                    intent.putExtra("criterionClass", criterion1);
                    startActivity(intent);
                }else{
                    CriterionOneListBean criterion2 = new CriterionOneListBean();
                    criterion2.setId(result.getId() + "");
                    criterion2.setTitle(result.getTitle());
                    Intent intent = new Intent(KnowledgeSearchActivity.this.getActivity(), CriterionDetailsActivity.class);
                    intent.putExtra("criterionSmall", criterion2);
                    startActivity(intent);
                }
            }
        }
    };

    private void initView() {
        setHeadViewTitle(TITLE);
        hideRightTextView();
    }

    @Override public void onClick(View v) {
    }

    void debug(String msg) {
        // Logs only while the DEBUG constant is true, and skips null messages.
        if(DEBUG && msg != null) {
            Log.i(TAG,msg);
        }
    }
}
