/*
 * Builds one list row per Activities entry: the author's avatar, nickname, a source label naming
 * the game, the content text and a relative creation time, with an arrow image at the right edge.
 * A new row is laid out in code as a RelativeLayout whose children are positioned against each
 * other by numeric view ids, and its views are kept in a ViewHolder set as the row's tag. A
 * recycled row is found through that tag and only has its avatar and texts refreshed, keeping the
 * layout it was built with.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DGCUtils;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

final class ActivitiesAdapter extends DGCBaseAdapter<Activities> {

	/**
	 * Child views cached for reuse; position is recorded only when the row is first built.
	 */
	final static class ViewHolder {

		int position;
		TextView nickname,content,time,source;
		ImageView icon;
	}

	public ActivitiesAdapter(Profile profile,List<Activities> list){
		super(profile,list);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Activities activity = getObject(position);
		final Player player = activity.player;
		String content = activity.content;
		
		DGCInternal inst = DGCInternal.getInstance();
		// A missing sourceGame falls back to a fixed label. The label is built before the branch
		// because both the new and recycled paths use it.
		String sourceName = activity.sourceGame == null ? "未知" : activity.sourceGame.name;
		sourceName = "来源：" +sourceName;
		if (v == null) {
			// d converts dp sizes to pixels. Example with d = 1.5: the icon is (int) 97.5 = 97 px
			// square with 18 px top and left margins.
			float d = Configuration.getDensity(mProfile);
			RelativeLayout layout = new RelativeLayout(mProfile);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final ImageView icon = new ImageView(mProfile);
			// The layout rules below refer to ids 1 and 5 set on image views here, and to the
			// numbers 2, 3, 4 and 6 passed to generateTextView.
			icon.setId(1);
			icon.setImageDrawable(inst.getDrawable(R.drawable.dgc_icon_head_defualt_small));
			icon.setBackgroundDrawable(inst.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
			// With d = 1.5 the padding is 5 px left, 1 px top, 6 px right and 9 px bottom, since
			// Math.round(4.5) is 5.
			icon.setPadding(Math.round(3f * d), 1, Math.round(4f * d), Math.round(6f * d));
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (65f * d), (int) (65f * d));
			iconParams.setMargins((int) (12f * d), (int) (12f * d), 0, 0);
			layout.addView(icon, iconParams);
			BitmapRequest.fillImageView(player.avatarUrl, icon);
			
			final TextView nickname = AbstractView.generateTextView(mProfile, 2, player.nickname, Profile.getDefaultTextSize(), -1,
					-1, null);
			nickname.setSingleLine();
			nickname.setEllipsize(TextUtils.TruncateAt.END);
			nickname.setTextColor(0xFF224FAA);
			nickname.setShadowLayer(1, 0, 1, 0xFFF6F6F6);
			RelativeLayout.LayoutParams nicknameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			nicknameParams.leftMargin = (int) (10f * d);
			// The nickname sits right of the icon and stops left of the source label (6); the
			// single line with end ellipsis keeps long names from pushing into it.
			nicknameParams.addRule(RelativeLayout.RIGHT_OF, 1);
			nicknameParams.addRule(RelativeLayout.LEFT_OF, 6);
			layout.addView(nickname, nicknameParams);

			// The source and content are one size gradient smaller than the nickname; the time is
			// two gradients smaller.
			final TextView source = AbstractView.generateTextView(mProfile,6,  sourceName, Profile.getDefaultTextSize()-Profile.getDefaultTextSizeGradient(),-1, -1, null);
			source.setTextColor(0xFF797979);
			RelativeLayout.LayoutParams sourceParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The source label sits just left of the arrow (5), with no vertical rule, so it stays
			// at the top.
			sourceParams.addRule(RelativeLayout.LEFT_OF, 5);
			sourceParams.leftMargin = (int) (10f * d);
			sourceParams.rightMargin = (int) (10f * d);
			layout.addView(source, sourceParams);
			
			
			final TextView textContent = AbstractView.generateTextView(mProfile, 3, content, Profile.getDefaultTextSize() -Profile.getDefaultTextSizeGradient(), -1, -1, null);
			textContent.setTextColor(0xFF323232);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.RIGHT_OF, 1);
			// The content sits under the nickname, between the icon and the arrow.
			contentParams.addRule(RelativeLayout.BELOW, 2);
			contentParams.addRule(RelativeLayout.LEFT_OF,5);
			contentParams.leftMargin = (int) (10f * d);
			contentParams.rightMargin = (int) (10f * d);
			layout.addView(textContent, contentParams);

			final TextView textTime = AbstractView.generateTextView(mProfile, 4, DGCUtils.getHowLongStr(activity.created),
					Profile.getDefaultTextSize() - 2 * Profile.getDefaultTextSizeGradient(), -1, -1, null);
			textTime.setTextColor(0xFF797979);
			RelativeLayout.LayoutParams textTimeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textTimeParams.addRule(RelativeLayout.RIGHT_OF, 1);
			// The time sits under the content, right of the icon.
			textTimeParams.addRule(RelativeLayout.BELOW, 3);
			textTimeParams.leftMargin = (int) (10f * d);
			layout.addView(textTime, textTimeParams);
			
			ImageView imageview = new ImageView(mProfile);
			imageview.setId(5);
			imageview.setImageDrawable(inst.getDrawable(R.drawable.dgc_img_goleft));
			RelativeLayout.LayoutParams imageviewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// The arrow is vertically centred against the right edge.
			imageviewParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imageviewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			layout.addView(imageview, imageviewParams);			
			
			ViewHolder holder = new ViewHolder();
			holder.icon = icon;
			holder.nickname = nickname;
			holder.content = textContent;
			holder.time = textTime;
			holder.source = source;
			holder.position = position;
			// The holder is read back through getTag when this view is recycled.
			layout.setTag(holder);
			v = layout;
		} else {
			ViewHolder holder = (ViewHolder) v.getTag();
			final ImageView icon = holder.icon;
			// The default avatar is set first so the recycled row drops the previous row's image
			// before fillImageView supplies the new one.
			icon.setImageDrawable(inst.getDrawable(R.drawable.dgc_icon_head_defualt_small));
			BitmapRequest.fillImageView(player.avatarUrl, icon);
			// Only texts change on reuse; layout parameters and colours stay as first built.
			holder.nickname.setText(player.nickname);
			holder.content.setText(content);
			holder.time.setText(DGCUtils.getHowLongStr(activity.created));
			holder.source.setText(sourceName);
		}
		return v;
	}
}
