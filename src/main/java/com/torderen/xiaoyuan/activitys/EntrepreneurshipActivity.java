/*
 * Lists entrepreneurship projects in a pull-to-refresh grid, fetched page by page from the server.
 * Pulling down clears everything and refetches the first page behind a loading dialog. Pulling up
 * asks for the next page, starting at the number of items already held. Every reply is appended to
 * the datas list that backs the adapter. Tapping an item opens the detail screen with its id when
 * a user id is stored, and the login screen otherwise. The stored id is reread on each resume, so
 * a login made meanwhile takes effect on return.
 */
package com.torderen.xiaoyuan.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.adapter.EntrepreneurshipAdapter;
import com.torderen.xiaoyuan.http.BaseRequestAsyncTask;
import com.torderen.xiaoyuan.http.RequestDataService;
import com.torderen.xiaoyuan.util.CustomAlertDialog;
import com.torderen.xiaoyuan.util.DataUtils;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：创业项目
 */
public class EntrepreneurshipActivity extends BaseActivity {

    private Button back;
    private TextView common_title_label;
    private PullToRefreshGridView textual_gridview;
    private GridView mainGridView;
    /**
     * One list shared by the activity and the adapter. setData hands this same list to the adapter
     * on a fresh load, so later appends only need notifyDataSetChanged.
     */
    private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
    private EntrepreneurshipAdapter entrepreneurshipAdapter;
    /**
     * Paging offset sent to the server, together with a page size of 8.
     */
    private int start = 0;
    private int perpage = 8;
    /**
     * Stored user id. 0 means not logged in and sends taps to LoginActivity.
     */
    private int uid;

    // 加载框
    private View loadingView;
    private CustomAlertDialog dialogLoading = new CustomAlertDialog();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textual);
        initView();
        initData();
        listener();
    }


    private void initView() {
        back = (Button) findViewById(R.id.back);
        common_title_label = (TextView) findViewById(R.id.common_title_label);
        textual_gridview = (PullToRefreshGridView) findViewById(R.id.textual_gridview);
        mainGridView = textual_gridview.getRefreshableView();

        mainGridView.setFadingEdgeLength(0);
        common_title_label.setText("创业项目");
        backButton(back);

        // 加载框
        loadingView = getLayoutInflater().inflate(R.layout.loading_process_dialog_anim, null);
    }


    private void initData(){
        // The default is 0 when nothing has been stored by LoginActivity.
        uid = (Integer) SharedPreferencesUtil.get(context,"USER_UID",0);
        entrepreneurshipAdapter = new EntrepreneurshipAdapter(context);
        // The first load is a fresh start, which also shows the loading dialog.
        getData(true);
    }

    private void getData(final boolean mIsStart) {
        // A fresh load resets the offset and empties the list. The notify call makes the grid
        // clear at once instead of showing stale items until the reply arrives.
        if (mIsStart) {
            start = 0;
            datas.clear();
            entrepreneurshipAdapter.notifyDataSetChanged();
        } else if (!mIsStart) {
            // The offset equals the items already held. For example, after two pages of 8, the
            // next request asks for start 16.
            start = datas.size();
        }

        JSONObject params = new JSONObject();
        try {
            params.put("start", start);
            params.put("perpage", perpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestDataService httpService = new RequestDataService(context,
                new BaseRequestAsyncTask.RequestServerListener() {
                    @Override
                    public void onRequestServerBegin() {
                        // The blocking dialog appears only for fresh loads. Paging relies on the
                        // pull view's own indicator.
                        if (mIsStart) {
                            dialogLoading.showDialog(EntrepreneurshipActivity.this, loadingView, false, true);
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onRequestServerEnd(Object result) {
                        // The dialog is dismissed only in the case where it was shown.
                        if (mIsStart) {
                            dialogLoading.dismiss();
                        }
                        // This runs before any parsing, so the pull indicator resets even on a
                        // null or failed reply.
                        textual_gridview.onRefreshComplete();
                        try {
                            if (result != null) {
                                JSONObject jsonResult = new JSONObject(result.toString());
                                if (jsonResult.getInt("result") == 1) {// 成功
                                    ArrayList<JSONObject> newdatas = DataUtils.jsonArrayToJSONList(jsonResult.getString("list"));
                                    // New items are always appended. On a fresh load the list was
                                    // already cleared, so this just fills it.
                                    datas.addAll(newdatas);
                                    if (!mIsStart) {
                                        entrepreneurshipAdapter.notifyDataSetChanged();
                                    } else {
                                        // A fresh load rebinds the list and reattaches the
                                        // adapter. Paging only needs a notify.
                                        entrepreneurshipAdapter.setData(datas);
                                        mainGridView.setAdapter(entrepreneurshipAdapter);
                                    }
                                } else if (jsonResult.getInt("result") == 0) {// 失败
                                    Toast.makeText(context,jsonResult.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        httpService.setParams("http://api.campus.example/index-itemlist.html",
                false, -1).execute(params);
    }


    private void listener() {
        textual_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Builds the "last updated" label from the current date and time, abbreviated.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                getData(false);
            }
        });

        textual_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A uid of 0 opens login. A negative uid matches neither branch, so the tap does
                // nothing.
                if(uid==0){
                    startActivity(new Intent(EntrepreneurshipActivity.this,LoginActivity.class));
                }else if(uid > 0){
                    Intent intent = new Intent(EntrepreneurshipActivity.this,EntreprenDetailActivity.class);
                    try {
                        // The position indexes datas directly. An item without an integer "id" is
                        // only logged and nothing opens.
                        intent.putExtra("id",datas.get(position).getInt("id"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the uid so a login finished in LoginActivity unlocks item taps without
        // restarting this screen.
        uid = (Integer) SharedPreferencesUtil.get(context,"USER_UID",0);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
