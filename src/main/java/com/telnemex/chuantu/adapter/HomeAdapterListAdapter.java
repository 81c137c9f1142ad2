/*
 * Supplies comment rows for a ListView, where each row is a single TextView built from styled
 * text. getView reuses row views through a holder, clears the text and passes the comment to
 * setTextContent. setTextContent appends the commenter's name, an optional reply target and the
 * content, turning mention tokens into names. Names use a non-empty remark in preference to the
 * nickname and are wrapped in clickable spans. Once a row is built, its entry in the caller's
 * textlist is set to true, so that list needs an entry for every comment.
 */
package com.telnemex.chuantu.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.utils.NameShuoMClickableSpan;
import com.telnemex.chuantu.utils.ShuoMClickableSpan;

import java.util.List;

public class HomeAdapterListAdapter extends BaseAdapter {
	private Context context;
	private List<PagerBean.CommentListBean> data;
	private List<Boolean> textlist;
	public HomeAdapterListAdapter(Context context, List<PagerBean.CommentListBean> data,List<Boolean> textlist) {
		super();
		this.context = context;
		this.data = data;
		this.textlist = textlist;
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
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.commentitem_layout,
					null);
			vh.text = (TextView) convertView.findViewById(R.id.commentitem);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// setTextContent only appends, so a recycled view must be emptied first or the previous
		// comment's text would stay in front.
		vh.text.setText("");
		setTextContent(vh.text,data.get(position),position,textlist);
		return convertView;
	}

	
	private class ViewHolder {
		TextView text;
	}
	public void setTextContent(TextView text,PagerBean.CommentListBean data,int index,List<Boolean> flags){
		//评论人名字
		String NickName;
		if(data.getRemark()!=null&&!data.getRemark().equals("")){
			NickName = data.getRemark();
		}else{
			NickName = data.getNickName();	
		}
		final SpannableString spanttt = new SpannableString(NickName);
		final ClickableSpan clickableSpan = new NameShuoMClickableSpan(context, null);
		spanttt.setSpan(clickableSpan , 0, NickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		text.append(spanttt);
		
		if(data.getReplyUserId()!=null&&data.getReplyUserId()!=0){
			//对评论人评论
			String huifu = "回复";
			text.append(huifu);
			String ReplyName;
			if(data.getReplyUserRemark()!=null&&!data.getReplyUserRemark().equals("")){
				ReplyName = data.getReplyUserRemark();
			}else{
				ReplyName = data.getReplyUserNickName();	
			}
			//对评论的用户的名字
			final SpannableString respanttt = new SpannableString(ReplyName);
			final ClickableSpan reclickableSpan = new NameShuoMClickableSpan(context, null);
			respanttt.setSpan(reclickableSpan , 0, ReplyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			text.append(respanttt);
		}
		//评论内容（处理@用户）
		int position = 0;
		String s  = data.getContent();
		// A colon is put in front of the content, so the separator is the first text appended
		// after the names.
		s = ":"+s;
		for (int i = 0; i < s.length() - 1; i++) {
			// Parsing runs while the rest still holds both an @ and the U+2005 separator; each
			// pass consumes text from the front of s, and the i-- steps keep the counter still so
			// the loop ends through the else branch. Trace with content "hi @12", a U+2005
			// separator and "ok", where user 12 has remark Ann: ":hi " is appended, the token
			// becomes a clickable "@Ann" plus separator, and the rest from the separator on is
			// appended as plain text.
			if (s.indexOf("@") != -1
					&& s.indexOf("\u2005") != -1) {
				if (s.indexOf("@") > 0) {
					text.append(s.substring(0, s.indexOf("@")));
					s = s.substring(s.indexOf("@"));
					Log.e(">0", s);
					i--;
				} else if (s.indexOf("@") == 0) {
					int lastcodei = 0;
					// With no further @, the end is set one past the separator, so the token
					// counts as complete.
					lastcodei = s.indexOf("@", 1) == -1 ? s.indexOf("\u2005") + 1
							: s.indexOf("@", 1);
					if (lastcodei > s.indexOf("\u2005")) {
						String newst = s.substring(0, s.indexOf("\u2005") + 1);
						String code = null;
						newst = deleteStr(newst, "@");
						newst = deleteStr(newst, "\u2005");
						// Only an all-digit token is looked up as a user id; a digit string beyond
						// the long range still makes Long.parseLong throw NumberFormatException.
						if (newst.matches("[0-9]+")) {
							// This loop does not stop at a match, so the last entry with that id
							// supplies the name and index.
							for (int j = 0; j < data.getAtUserList().size(); j++) {
								if (Long.parseLong(newst) == data.getAtUserList().get(j).getUserId()) {
									position = j;
									if (data.getAtUserList().get(j).getRemark()!=null&&!data.getAtUserList().get(j).getRemark().equals("")) {
										code = data.getAtUserList().get(j).getRemark();
									}else{
										code = data.getAtUserList().get(j).getNickName();
									}
									code = "@" + code + "\u2005";
								}
							}
							if (code == null) {
								code = "@" + newst + "\u2005";
								text.append(code);
							}else{
								final SpannableString spanttts = new SpannableString(code);
								 final ClickableSpan clickttt = new ShuoMClickableSpan(data.getAtUserList(),context, position);
								 spanttts.setSpan(clickttt , 0, code.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								 text.append(spanttts);
							}
							
						} else {
							newst = "@" + newst + "\u2005";
							text.append(newst);
						}
						
						// s is cut at the separator, so the separator stays at the front of the
						// remaining text.
						s = s.substring(s.indexOf("\u2005"));
					} else {
						// When another @ starts before the separator, the text up to it is plain
						// and parsing resumes at that @.
						text.append(s.substring(0, lastcodei));
						s = s.substring(lastcodei);
					}
					i--;
				}
			} else {
				text.append(s);
				i = s.length() - 1;
			}
		}
			// flags must have an entry at index, or List.set throws IndexOutOfBoundsException.
			flags.set(index, true);
	}
	/**
	 * Same mention parsing as setTextContent, but it takes the mention list as a parameter.
	 */
	private void getcomment(String comment,TextView text,List<PagerBean.CommentListBean.AtUserList> map,List<Boolean> flags,int index) {
		String s  = comment;
		s = ":"+s;
		int position = 0;
		for (int i = 0; i < s.length() - 1; i++) {
			if (s.indexOf("@") != -1
					&& s.indexOf("\u2005") != -1) {
				if (s.indexOf("@") > 0) {
					text.append(s.substring(0, s.indexOf("@")));
					s = s.substring(s.indexOf("@"));
					Log.e(">0", s);
					i--;
				} else if (s.indexOf("@") == 0) {
					int lastcodei = 0;
					lastcodei = s.indexOf("@", 1) == -1 ? s.indexOf("\u2005") + 1
							: s.indexOf("@", 1);
					if (lastcodei > s.indexOf("\u2005")) {
						String newst = s.substring(0, s.indexOf("\u2005") + 1);
						String code = null;
						newst = deleteStr(newst, "@");
						newst = deleteStr(newst, "\u2005");
						if (newst.matches("[0-9]+")) {
							for (int j = 0; j < map.size(); j++) {
								if (Long.parseLong(newst) == map.get(j).getUserId()) {
									position = j;
									if (map.get(j).getRemark()!=null&&!map.get(j).getRemark().equals("")) {
										code = map.get(j).getRemark();
									}else{
										code = map.get(j).getNickName();
									}
									code = "@" + code + "\u2005";
									// This loop stops at the first entry with the id, so that
									// entry's name and index are used.
									break;
								}else{
									code = null;
								}
							}
							if (code == null) {
								code = "@" + newst + "\u2005";
								text.append(code);
							}else{
								final SpannableString spanttt = new SpannableString(code);
								final ClickableSpan clickttt = new ShuoMClickableSpan(map,context, position);
								spanttt.setSpan(clickttt , 0, code.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								text.append(spanttt);
							}
							
						} else {
							newst = "@" + newst + "\u2005";
							text.append(newst);
						}
						
						s = s.substring(s.indexOf("\u2005"));
					} else {
						text.append(s.substring(0, lastcodei));
						s = s.substring(lastcodei);
					}
					i--;
				}
			} else {
				text.append(s);
				i = s.length() - 1;
			}
		}
			flags.set(index, true);
	}
	public static String deleteStr(String d, String str) {
		int location = d.indexOf(str);
		String a = d.substring(0, location);
		String b = d.substring(location + 1, d.length());
		d = a + b;
		return d;
	}
}
