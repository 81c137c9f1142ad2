/*
 * Lets the user pick photos of one photo set from a grid and then, depending on the integer type
 * in the launching intent's "bundle" extra, delete them on the server (1), report them (2) or hand
 * them to ShareLongPicActivity (3). onCreate reads the bundle and prepares the progress dialog,
 * FindView and ViewSet wire the views, and the inner MAdapter owns the per-position selection map
 * that every later step reads. On confirm, onClick checks the selection, builds comma-joined id
 * and key strings through the adapter and posts them with HttpUtil. A successful delete broadcasts
 * refresh intents to other screens before this one closes.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.fragment.MeFragment;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomepagerDeleteActivity extends Activity implements View.OnClickListener{

    /**
     * Action that closes this screen while it runs in share mode, once a broadcast with it
     * arrives.
     */
    public static final String SHARETYPE = "com.telnemex.longpic";
    /**
     * Comma-joined user ids of the selected photos, in the same order as the image ids.
     * MAdapter.handleSelectData rebuilds it on each call and report reads it. It is null until
     * that first call.
     */
    private String reportedUserIdStr;

    private MAdapter adapter;
    private GridView homepagerdelete_gridview;
    private TextView homepagerdelete_confirm;
    private LinearLayout homepagerdelete_back;
    private TextView homepagerdelete_title;

    private String deleteImageUrl = "http://203.0.113.10:8080/photoset/Homepage/deleteImage";
    private String reportUrl = "http://203.0.113.10:8080/photoset/Homepage/report";
    private String pushReportUrl = "http://203.0.113.10:8080/photoset/Push/pushReport";
    /**
     * Read from the bundle only in delete mode. When true, the user may not delete every photo of
     * the set.
     */
    private boolean isCreateUser;

    /**
     * Shared by onClick and all request callbacks. Each path that ends work dismisses it and sets
     * it to null, so the next confirm creates a fresh one.
     */
    private CustomProgress progress;
    private List<PagerBean.ImageListBean> data;
    private int type;    //1代表删除照片...2代表举报照片...3代表分享长图
    private long photoSetId;
    private int deletetype; //2代表内容详情页面删除，3代表组合页面删除
    private int deletePosition;


    /**
     * Registered only in share mode (type 3). On the first matching broadcast it unregisters
     * itself, so it fires at most once, then finishes the activity it was registered from.
     */
    private BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            ((Activity)context).finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepagerdelete_layout);
        // All values come from the "bundle" extra. If that extra is absent, getBundleExtra returns
        // null and these reads throw.
        type = getIntent().getBundleExtra("bundle").getInt("type");
        // The adapter's selection map is keyed by position in this list, so the list must not
        // change order while the screen is open.
        data = (List<PagerBean.ImageListBean>) getIntent().getBundleExtra("bundle").getSerializable("data");
        photoSetId = getIntent().getBundleExtra("bundle").getLong("photoSetId");
        deletetype = getIntent().getBundleExtra("bundle").getInt("deletetype");
        progress = CustomProgress.show(this, "请稍等...",false,null);
        if (type==3){
            IntentFilter filter = new IntentFilter();
            filter.addAction(SHARETYPE);
            registerReceiver(broadcastReceiver, filter);
        }
        // FindView must run before ViewSet, because ViewSet attaches the adapter and listeners to
        // the views it looks up.
        FindView();
        ViewSet();
    }

    private void ViewSet() {
        homepagerdelete_confirm.setOnClickListener(this);
        homepagerdelete_back.setOnClickListener(this);
        adapter = new MAdapter(data);
        homepagerdelete_gridview.setAdapter(adapter);
        homepagerdelete_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps toggle selection; the adapter enforces the ten-photo limit and redraws the
                // grid.
                adapter.setCheckItem(position);
            }
        });
        if (type==1){
            homepagerdelete_title.setText("删除");
            // Only delete mode reads this flag; in the other modes it keeps its default of false.
            isCreateUser = getIntent().getBundleExtra("bundle").getBoolean("isCreateUser");
        }else if (type==2){
            homepagerdelete_title.setText("举报");
        }else if (type==3){
            homepagerdelete_title.setText("选择照片");
        }
    }

    private void FindView() {
        homepagerdelete_confirm = (TextView) findViewById(R.id.homepagerdelete_confirm);
        homepagerdelete_back = (LinearLayout) findViewById(R.id.homepagerdelete_back);
        homepagerdelete_gridview = (GridView) findViewById(R.id.homepagerdelete_gridview);
        homepagerdelete_title = (TextView) findViewById(R.id.homepagerdelete_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.homepagerdelete_back:  //返回
                finish();
                break;
            case R.id.homepagerdelete_confirm:  //确定
                // After an earlier confirm the dialog was dismissed and nulled, so a new one is
                // made here before it is shown.
                if (progress==null){
                    progress = CustomProgress.show(this, "请稍后...",false,null);
                }
                progress.show();
                // getCheck counts the true entries in the selection map. With nothing picked, no
                // request is made and the dialog closes again.
                if (adapter.getCheck()==0){
                    Toast.makeText(this, "请选择要删除相片...", 2000).show();
                    if (progress!=null&&progress.isShowing()){
                        progress.dismiss();
                        progress=null;
                    }
                    break;
                }
                if (type==1){
                    if (isCreateUser){
                        // getCount is the full list size, including entries hidden in getView. For
                        // example, with 5 entries all 5 checked is refused, while 4 of 5 goes
                        // ahead.
                        if (adapter.getCheck()==adapter.getCount()){
                            Toast.makeText(this, "相片集创建者最少保留一张相片...", 2000).show();
                            if (progress!=null&&progress.isShowing()){
                                progress.dismiss();
                                progress=null;
                            }
                            break;
                        }
                        // Java evaluates arguments left to right, so handleSelectData runs first.
                        // It fills the adapter's deleteData list, which the success broadcasts
                        // read later.
                        deleteImage(photoSetId,adapter.handleSelectData(),adapter.handleImageKeyStrData());
                    }else {
                    if (adapter.getCheck()==0){
                        Toast.makeText(this, "请选择要删除相片...", 2000).show();
                        break;
                    }
                        deleteImage(photoSetId,adapter.handleSelectData(),adapter.handleImageKeyStrData());
                    }
                }else if (type==2){
                    // handleSelectData runs before the field argument is read, so
                    // reportedUserIdStr already matches this selection. For example, two photos by
                    // users 7 and 9 give "7,9".
                    report(adapter.handleSelectData(),reportedUserIdStr);
                }else if (type==3){
                    // Share mode keeps its picks in longPicData, in tap order, alongside the
                    // position map.
                    if (adapter.getLongPicData().size()==0){
                        Toast.makeText(this, "请选择要分享的照片...", 2000).show();
                        if (progress!=null&&progress.isShowing()){
                            progress.dismiss();
                            progress=null;
                        }
                        break;
                    }
                    Intent intent = new Intent(this,ShareLongPicActivity.class);
                    Bundle bundle= new Bundle();
                    bundle.putString("topic", getIntent().getBundleExtra("bundle").getString("topic"));
                    // longPicData is an ArrayList, which is Serializable, so this cast holds. The
                    // activity stays open afterwards; the SHARETYPE receiver closes it later.
                    bundle.putSerializable("data",(Serializable) adapter.getLongPicData());
                    intent.putExtra("bundle",bundle);
                    startActivity(intent);
                    if (progress!=null&&progress.isShowing()){
                        progress.dismiss();
                        progress=null;
                    }
                }
                break;
        }
    }

    /**
     * Sends the session values that ACache stores under MD5-hashed key names, the set id, and the
     * joined image ids and keys. The two strings list the selected photos in the same grid order.
     */
    private void deleteImage( long photoSetId,String imageIdStr,String imageKeyStr){
        Log.i("删除相片的数据 ++imageIdStr",imageIdStr);
        Log.i("删除相片的数据 ++imageKeyStr",imageKeyStr);
        RequestParams params = new RequestParams();
        params.put("randomStr",ACache.get(this).getAsString(MD5.md5("randomStr")));
        params.put("userId",ACache.get(this).getAsString(MD5.md5("userId")));
        params.put("photoSetId", photoSetId);
        params.put("imageIdStr", imageIdStr);
        params.put("imageKeyStr", imageKeyStr);
        HttpUtil.post( deleteImageUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode,headers,throwable,errorResponse);
                Toast.makeText(HomepagerDeleteActivity.this,"请求失败，请查看网络",2000).show();
                if (progress!=null&&progress.isShowing()){
                    progress.dismiss();
                    progress=null;
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(HomepagerDeleteActivity.this,"请求失败，请查看网络",2000).show();
                if (progress!=null&&progress.isShowing()){
                    progress.dismiss();
                    progress=null;
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode,headers,response);
                // A missing or false "status" field counts as failure, and the server's "message"
                // is shown instead.
                if( response.optBoolean( "status" ) ) {
                    // deletetype picks which extra page is told. Any other value still sends the
                    // main-page and Me-page broadcasts.
                    if (deletetype==2){
                        processDetailedRefreshMessage(HomepagerDeleteActivity.this);
                    }else if (deletetype==3){
                        processItemDetailedRefreshMessage(HomepagerDeleteActivity.this);
                    }
                    processRefreshMessage(HomepagerDeleteActivity.this);
                    processDetailedMeRefreshMessage(HomepagerDeleteActivity.this);
                    // finish only asks the system to close the activity, so the dialog dismissal
                    // below still runs.
                    finish();
                    if (progress!=null&&progress.isShowing()){
                        progress.dismiss();
                        progress=null;
                    }
                }else {
                    Toast.makeText(HomepagerDeleteActivity.this, response.optString("message"), 2000).show();
                    if (progress!=null&&progress.isShowing()){
                        progress.dismiss();
                        progress=null;
                    }
                }
            }
        });
    }
    private List<PagerBean.ImageListBean> deleteData(){
        List<PagerBean.ImageListBean> delete = new ArrayList<>();


        return delete;
    }
    /**
     * Same request pattern as deleteImage, but sends the reported users' ids instead of image
     * keys. On success it closes the screen and shows a confirmation toast.
     */
    private void report(String imageIdStr,String reportedUserIdStr){
        RequestParams params = new RequestParams();
        params.put("randomStr",ACache.get(this).getAsString(MD5.md5("randomStr")));
        params.put("userId",ACache.get(this).getAsString(MD5.md5("userId")));
        params.put("photoSetId", photoSetId);
        params.put("imageIdStr", imageIdStr);
        params.put("reportedUserIdStr", reportedUserIdStr);
        HttpUtil.post( reportUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode,headers,throwable,errorResponse);
                Toast.makeText(HomepagerDeleteActivity.this,"请求失败，请查看网络",2000).show();
                if (progress!=null&&progress.isShowing()){
                    progress.dismiss();
                    progress=null;
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(HomepagerDeleteActivity.this,"请求失败，请查看网络",2000).show();
                if (progress!=null&&progress.isShowing()){
                    progress.dismiss();
                    progress=null;
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode,headers,response);
                // Here too, a missing status means failure and the server message is shown.
                if( response.optBoolean( "status" ) ) {
                    finish();
                    Toast.makeText(HomepagerDeleteActivity.this, "举报成功", 2000).show();
                    if (progress!=null&&progress.isShowing()){
                        progress.dismiss();
                        progress=null;
                    }
                }else {
                    Toast.makeText(HomepagerDeleteActivity.this, response.optString("message"), 2000).show();
                    if (progress!=null&&progress.isShowing()){
                        progress.dismiss();
                        progress=null;
                    }
                }
            }
        });
    }
    private void pushReport(){
        RequestParams params = new RequestParams();
        params.put("randomStr",ACache.get(this).getAsString(MD5.md5("randomStr")));
        params.put("userId",ACache.get(this).getAsString(MD5.md5("userId")));
        HttpUtil.post( pushReportUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode,headers,throwable,errorResponse);
                Toast.makeText(HomepagerDeleteActivity.this,"请求失败，请查看网络",2000).show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode,headers,response);
                if( response.optBoolean( "status" ) ) {
                    finish();
                }else {
                    Toast.makeText(HomepagerDeleteActivity.this, response.optString("message"), 2000).show();
                }
            }
        });
    }
    /**
     * Grid adapter that records selection per position in check. In share mode it also keeps an
     * ordered longPicData list of the picked beans.
     */
    private class MAdapter extends BaseAdapter{

        private List<PagerBean.ImageListBean> data;
        private AbsListView.LayoutParams param;
        private int size;
        private Map<Integer,Boolean> check;
        private List<PagerBean.ImageListBean> deleteData;
        private List<PagerBean.ImageListBean> longPicData;
        public MAdapter(List<PagerBean.ImageListBean> data) {
            this.data = data;
            setCheck();
            // Makes every cell square at a third of the screen width after 6 pixels are taken off.
            // For example, a 1080 px screen gives (1080-6)/3 = 358 px cells.
            param = new AbsListView.LayoutParams((getResources().getDisplayMetrics().widthPixels-6)/3, (getResources().getDisplayMetrics().widthPixels-6)/3);//定义Item的大小
            size = 10;
            if (type==3){
                longPicData = new ArrayList<>();
            }
        }

        /**
         * Creates one false entry per list position, with keys 0 to size-1. Later check.get(i)
         * calls unbox the value, so every position must have an entry.
         */
        private void setCheck(){
            check = new HashMap<>();
            for (int i=0;i< data.size();i++){
                check.put(i,false);
            }
        }

        public int getCheck(){
            int checkedCount = 0;
            for (int i=0;i< check.size();i++){
                if (check.get(i)){
                    checkedCount++;
                }
            }
            return checkedCount;
        }

        public List<PagerBean.ImageListBean> getDeleteData() {
            return deleteData;
        }

        /**
         * Walks the list in order and rebuilds deleteData and the activity's reportedUserIdStr
         * along the way. For example, positions 0 and 2 with ids 11 and 13 return "11,13". With
         * nothing checked it returns null.
         */
        public String handleSelectData(){
            deleteData = new ArrayList<>();
            String imageIdStr = null;
            reportedUserIdStr = null;
            for (int i=0;i< data.size();i++){
                if (check.get(i)){

                    if (imageIdStr==null){
                        imageIdStr = String.valueOf(data.get(i).getId());
                        reportedUserIdStr = ""+data.get(i).getUserId();
                    }else {
                        imageIdStr += ","+data.get(i).getId();
                        reportedUserIdStr += ","+data.get(i).getUserId();
                    }
                    deleteData.add(data.get(i));
                }
            }
            return imageIdStr;
        }

        public List<PagerBean.ImageListBean> getSelseData(){
            if (deleteData!=null){
                deleteData.clear();
            }

            deleteData = new ArrayList<>();
            for (int i=0;i< data.size();i++){
                if (check.get(i)){
                   deleteData.add(data.get(i));
                }
            }
            return deleteData;
        }
        @Override
        public int getCount() {
            return data.size();//未上传的在 getView 里隐藏
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean; callers use data directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each key is the part of a selected image URL that follows the base string from
         * HttpUtil.mapUrl. split treats that base as a regular expression. For example, base +
         * "/a.jpg" splits into ["", "/a.jpg"], and element 1 is taken. A URL that lacks the base
         * has no element 1 and throws. With nothing checked it returns null.
         */
        public String handleImageKeyStrData(){
            String imageKeyStr = null;
            for (int i=0;i<data.size();i++){
                if (check.get(i)){
                    String imageUrl  = data.get(i).getImageUrl();
                    String imageBase = HttpUtil.mapUrl("http://203.0.113.10:8080/img");   //裁剪的正则表达式
                    String[] imageKey=imageUrl.split(imageBase);
                    if (imageKeyStr==null){
                        imageKeyStr = imageKey[1];
                    }else {
                        imageKeyStr += ","+imageKey[1];
                    }
                }
            }
            return imageKeyStr;
        }

        public void setCheckItem(int i){
            // 已选满10张时只允许取消选择
            if (getCheck()>=10&&!check.get(i)){
                Toast.makeText(HomepagerDeleteActivity.this,"选择的照片不能超过10张...",2000).show();
            }else {

                // In share mode, deselecting removes every longPicData entry with the same id.
                // Matches are collected first and removed afterwards, so the list is not changed
                // while it is being looped over.
                if (check.get(i)){
                    check.put(i,false);
                    if (type==3){
                        PagerBean.ImageListBean bean = data.get(i);
                        List<PagerBean.ImageListBean> beans = new ArrayList<>();
                        for (int y=0;y<longPicData.size();y++){
                            if (bean.getId()==longPicData.get(y).getId()){
                                beans.add(longPicData.get(y));
                            }
                        }
                        longPicData.removeAll(beans);
                    }
                }else {
                    check.put(i,true);
                    if (type==3){
                        longPicData.add(data.get(i));
                    }
                }
                // Redraws the cells so the radio images follow the map.
                notifyDataSetChanged();

            }
        }

        /**
         * Null unless the adapter was built in share mode.
         */
        public List<PagerBean.ImageListBean> getLongPicData(){
            return longPicData;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Inflates a new cell only when none is recycled and keeps its image views in a tag,
            // so reused cells skip findViewById.
            if (convertView==null){
                vh = new ViewHolder();
                convertView= View.inflate(HomepagerDeleteActivity.this, R.layout.homepagerdelete_item_layout,null);
                vh.homepagerdelete_checkbox = (ImageView) convertView.findViewById(R.id.homepagerdelete_checkbox);
                vh.homepagerdelete_image = (ImageView) convertView.findViewById(R.id.homepagerdelete_image);
                convertView.setTag(vh);
            }else {
                vh = (ViewHolder) convertView.getTag();
            }

            if (check.get(position)){
                vh.homepagerdelete_checkbox.setImageResource(R.drawable.btn_radio_on);
            }else {
                vh.homepagerdelete_checkbox.setImageResource(R.drawable.btn_radio_off);
            }
            // Entries that are not uploaded or have no URL are hidden, but they keep their
            // position and their map entry.
            if (data.get(position).getUploaded()&&data.get(position).getImageUrl()!=null){
                convertView.setVisibility(View.VISIBLE);
                Picasso.with(HomepagerDeleteActivity.this)
                        .load(data.get(position).getImageUrl())
                        .centerCrop()
                        .resize(300,300)
                        .error(R.drawable.default_image)
                        .placeholder(R.drawable.default_image)
                        .into(vh.homepagerdelete_image);
            }else {
                convertView.setVisibility(View.GONE);
            }

            convertView.setLayoutParams(param);//设置Item的布局参数
            return convertView;
        }
        /**
         * Holds one cell's image and check indicator so getView can reach them from the tag.
         */
        private class ViewHolder{
            private ImageView homepagerdelete_image;
            private ImageView homepagerdelete_checkbox;

        }

    }

    //主页面删除照片
    private void processRefreshMessage( Context context ) {
        // Carries the selected beans, the set id and the "from" value passed through from the
        // launching bundle.
        Intent mIntent = new Intent( MainActivity.ACTION_INTENT_DELETEITEMIMAGE );
        Bundle bundle= new Bundle();
        bundle.putSerializable("data",(Serializable) adapter.getDeleteData());
        bundle.putLong("photoId",photoSetId);
        bundle.putInt("from",getIntent().getBundleExtra("bundle").getInt("from"));
        mIntent.putExtra("bundle", bundle);
        context.sendBroadcast( mIntent );
    }

    //内容详情页面删除刷新
    private void processDetailedRefreshMessage( Context context ) {
        // Sends no payload; receivers of this action refresh on their own.
        Intent mIntent = new Intent( "com.telnemex.chuantu.deleteimage" );
        context.sendBroadcast( mIntent );
    }

    //我的页面刷新
    private void processDetailedMeRefreshMessage( Context context ) {
        Intent mIntent = new Intent( MeFragment.ACTION_INTENT_ADDIMAGEME );
        context.sendBroadcast( mIntent );
    }

    //组合页面删除刷新
    private void processItemDetailedRefreshMessage( Context context ) {
        // Carries the selected beans under "deleteData", taken from the list handleSelectData
        // built for this request.
        Intent mIntent = new Intent( "com.telnemex.chuantu.itemdeleteimage" );
        Bundle bundle= new Bundle();
        bundle.putSerializable("deleteData",(Serializable) adapter.getDeleteData());
        mIntent.putExtra("bundle", bundle);
        context.sendBroadcast( mIntent );
    }

}
