/*
 * Lists the participants passed in under the data entry of the intent's bundle, one row per user,
 * and each row opens that user's profile. onCreate removes repeated userIds before the adapter is
 * built. The adapter holds the same list object, and a row click passes that row's userId as
 * OtherID.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PartakeBean;
import com.telnemex.chuantu.mview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PartakeActivity extends Activity implements View.OnClickListener{

    private LinearLayout partake_back;//返回键
    private ListView partake_list;//参与人员列表
    private List<PartakeBean> data;
    private MAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partake_layout);
        // The intent must carry a bundle named bundle holding a serializable list under data; if
        // the bundle is missing, this throws.
        data = (List<PartakeBean>) getIntent().getBundleExtra("bundle").getSerializable("data");
        getShowData();
        FindView();
        ViewSet();
    }

    // 去掉同一用户的重复记录
    private void getShowData(){
        // Compares each entry with every later one, taking time quadratic in the list size. For
        // userIds 5, 7, 5, 5 it collects the entries at indexes 2, 3 and 3 again. removeAll then
        // drops every list element equal to any collected one, so repeats inside duplicates do no
        // harm. The list is edited in place.
        List<PartakeBean> duplicates = new ArrayList<>();
        for (int i = 0; i < data.size(); i ++){
            for (int j = i + 1; j < data.size(); j ++){
                if (data.get(i).getUserId() == data.get(j).getUserId()){
                    duplicates.add(data.get(j));
                }
            }
        }
        data.removeAll(duplicates);
    }

    private void ViewSet(){
        partake_back.setOnClickListener(this);
        // Built with the already-filtered list, so positions match the rows without repeats.
        adapter = new MAdapter(this,data);
        partake_list.setAdapter(adapter);
    }

    private void FindView(){
        partake_back = (LinearLayout) findViewById(R.id.partake_back);
        partake_list = (ListView) findViewById(R.id.partake_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.partake_back:
                finish();
                break;
        }
    }

    private class MAdapter extends BaseAdapter{

        private List<PartakeBean> data;
        private Context context;
        private List<Long> longid;

        public MAdapter(Context context,List<PartakeBean> data){
            this.data = data;
            this.context = context;
            this.longid = new ArrayList<>();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView==null){
                convertView = View.inflate(context,R.layout.partake_item_layout,null);
                vh = new ViewHolder();
                vh.headimage = (CircleImageView) convertView.findViewById(R.id.headimage);
                vh.name =(TextView)convertView.findViewById(R.id.name);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            // The placeholder and the error image are both default_headimage, so a row never shows
            // an avatar left over from its earlier position while loading.
            Picasso.with(context).load(data.get(position).getHeadImage()).centerCrop().resize(80,80).placeholder(R.drawable.default_headimage).error(R.drawable.default_headimage).into(vh.headimage);
            vh.name.setText(data.get(position).getName());
            // Set again on every bind, so a recycled row opens the profile for its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OtherDataActivity.class);
                    intent.putExtra("OtherID", data.get(position).getUserId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ViewHolder{
            private CircleImageView headimage;
            private TextView name;
        }
    }
}
