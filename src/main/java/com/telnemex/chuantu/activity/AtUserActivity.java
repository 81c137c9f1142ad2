/*
 * Lets the user pick one person from a list handed in by the caller and returns that person as the
 * activity result. onCreate reads the list from the launching intent. MAdapter strips repeated
 * user ids from that same list object before it is shown. The item click listener then looks the
 * tapped row up in that list and sends it back with RESULT_OK. Cancelling finishes without setting
 * a result, so the caller receives the platform default of RESULT_CANCELED.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PartakeBean;
import com.telnemex.chuantu.mview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * > : @user
 */
public class AtUserActivity extends Activity implements View.OnClickListener {
    /* > : 取消 */
    private LinearLayout atuser_cancel;
    /* > : 好友列表 */
    private ListView atuser_list;
    /* > : 数据 */
    private List<PartakeBean> listBeans;
    /* > : 适配器 */
    private MAdapter adapter;
    /* > : Intent */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atuser_layout);
        // The caller must put a Bundle extra named "bundle" holding a serializable list under
        // "addData". This reference is the same list object the adapter later thins out.
        listBeans = (List<PartakeBean>) this.getIntent().getBundleExtra("bundle").getSerializable("addData");
        FindView();
        ViewSet();
    }

    private void ViewSet() {
        atuser_cancel.setOnClickListener(this);
        // With no list, no adapter is set and the list stays empty. The item listener below is
        // still attached but can never fire.
        if(listBeans != null){
            adapter = new MAdapter(AtUserActivity.this,listBeans);
            atuser_list.setAdapter(adapter);
        }else {
            Toast.makeText(AtUserActivity.this,"没有数据",2000).show();
        }
        atuser_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                intent = new Intent();
                Bundle bundle = new Bundle();
                // The position indexes listBeans directly. This matches the row shown only because
                // the adapter removed duplicates from this very list rather than from a copy.
                bundle.putSerializable("data",listBeans.get(position));
                intent.putExtra("bundle",bundle);
                // The caller reads the chosen bean back from the "bundle" extra under the key
                // "data".
                AtUserActivity.this.setResult(RESULT_OK,intent);
                AtUserActivity.this.finish();
            }
        });
    }

    private void FindView() {
        atuser_cancel = (LinearLayout) findViewById(R.id.atuser_cancel);
        atuser_list = (ListView) findViewById(R.id.atuser_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.atuser_cancel:
                this.finish();
                break;
        }
    }

    /**
     * 用户列表适配器
     */
    private class MAdapter extends BaseAdapter{

        private List<PartakeBean> data;
        private Context context;

        /**
         * Keeps a reference to the caller's list rather than copying it. getShowData therefore
         * changes the list the activity also holds.
         */
        public MAdapter(Context context, List<PartakeBean> data){
            this.data = data; this.context = context;
            getShowData();
        }
        /**
         * 筛选出重复项并删除
         */
        private void getShowData() {
            // Each pair i < j is compared by user id, and the later entry j is collected, which
            // costs O(n²) comparisons. For ids [5, 7, 5], index 2 is collected. An id seen three
            // times can be collected more than once, which removeAll tolerates.
            List<PartakeBean> res = new ArrayList<>();
            for (int i = 0; i < data.size(); i++){
                for (int j = i+1; j < data.size(); j++){
                    if (data.get(i).getUserId() == data.get(j).getUserId()){
                        res.add(data.get(j));
                    }
                }
            }
            // Removal happens after the loops finish, so the indexes stay stable while the pairs
            // are being compared.
            data.removeAll(res);
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            // The holder pattern: a new row is inflated and its views are cached in the tag only
            // when there is no recycled view. Recycled rows reuse the cached views.
            if(convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.foundfound_item_layout,null);
                vh.headimage = (CircleImageView) convertView.findViewById(R.id.foundfound_image);
                vh.name = (TextView) convertView.findViewById(R.id.foundfound_name);
                convertView.setTag(vh);
            }else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The head image is center-cropped to 80×80. The default head image is shown while it
            // loads and if the load fails.
            Picasso.with(context).load(data.get(position).getHeadImage()).centerCrop()
                    .resize(80, 80)
                    .error(R.drawable.default_headimage)
                    .placeholder(R.drawable.default_headimage)
                    .into(vh.headimage);
            // A non-empty remark takes priority over the user's name. A null or "" remark falls
            // back to getName.
            if(data.get(position).getRemark() != null
                    && !data.get(position).getRemark().equals("")) {
                vh.name.setText(data.get(position).getRemark());
            }else {
                vh.name.setText(data.get(position).getName());
            }

            return convertView;
        }

        private class ViewHolder{
            private CircleImageView headimage;
            private TextView name;
        }

    }

}
