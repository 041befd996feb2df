/*
 * Shows users as fixed-size cells followed by one extra cell holding an add-user button. getCount,
 * getItem and getView treat any position at or past the end of the user list as that button cell.
 * The adapter keeps its own list, which setData refills and clearData empties, and each triggers a
 * redraw.
 */
package com.veltemex.eas.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.rest.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends BaseAdapter {

	private static final String TAG = UsersAdapter.class.getSimpleName();
	
	private final class ViewHolder {
		ImageView imgAvatar;
		ImageView imgSpinner;
		TextView textName;
		TextView invitationPending;

	}

	private List<User> mUserList = new ArrayList<User>();

	private Context mContext;

	private int mWidth;
	private int mHeight;


	public UsersAdapter(Context context, int width, int height) {
		mContext = context;
		this.mWidth = width;
		this.mHeight = height;
	}

	@Override
	public int getCount() {
		// one extra cell for the "add user" button
		if (mUserList.isEmpty()) {
			return 1;
		}
		// For example, three users give a count of 4, with position 3 as the button cell.
		return mUserList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The button cell has no user, so it maps to null.
		if (position >= mUserList.size()) {
			return null;
		}
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paretn) {
		View row;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.view_user, null);
			row.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));

			ViewHolder holder = new ViewHolder();
			holder.imgAvatar = (ImageView) row
					.findViewById(R.id.avatar_view);
			holder.imgSpinner = (ImageView) row
					.findViewById(R.id.spinner_view);
			holder.textName = (TextView) row.findViewById(R.id.text_username);
			holder.invitationPending = (TextView) row.findViewById(R.id.invitation_pending);
			row.setTag(holder);
		} else {
			row = convertView;
		}

		ViewHolder holder = (ViewHolder) row.getTag();

		// All user widgets are hidden on the button cell, because a recycled view may come from a
		// user cell.
		if (position >= mUserList.size()) {
			holder.imgAvatar.setVisibility(View.GONE);
			holder.imgSpinner.setVisibility(View.GONE);
			holder.textName.setVisibility(View.GONE);
			holder.invitationPending.setVisibility(View.GONE);
			row.findViewById(R.id.add_user_btn).setVisibility(View.VISIBLE);
			row.setBackgroundColor(Color.TRANSPARENT);
			return row;
		}

		User user = mUserList.get(position);
		String avatar = user.getAvatar();
		// INVISIBLE rather than GONE keeps the button's layout space, and the user widgets are
		// made visible again in case this is a recycled button cell.
		row.findViewById(R.id.add_user_btn).setVisibility(View.INVISIBLE);
		holder.imgAvatar.setVisibility(View.VISIBLE);
		holder.textName.setVisibility(View.VISIBLE);
		// A null avatar, or an http address not containing default, shows the padded default image
		// with a spinning overlay.
		if ( avatar == null || (avatar.startsWith("http") && !avatar.contains("default"))) {
			holder.imgSpinner.setVisibility(View.VISIBLE);
			holder.imgAvatar.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.default_user_avatar_padded, null));
			Animation progressSpinAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_spinner);
			holder.imgSpinner.startAnimation(progressSpinAnimation);
		}
		else {
			// Stops any spin left on a recycled cell before hiding the spinner.
			holder.imgSpinner.clearAnimation();
			holder.imgSpinner.setVisibility(View.GONE);
			// Any other avatar is either a default marker, shown as the round default image, or a
			// string parsed as a URI and set directly.
			if (user.getAvatar().contains("default")) {
			holder.imgAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_user_avatar_circle, null));
			}
			else {
				holder.imgAvatar.setImageURI(Uri.parse(user.getAvatar()));				
			}
		}

		holder.textName.setText(user.getNickName());
		
		// A user status of 1 shows the invitation-pending label.
		if ( user.getUserStatus() == 1 ) {
			holder.invitationPending.setVisibility(View.VISIBLE);
		}
		else {
			holder.invitationPending.setVisibility(View.GONE);
		}

		return row;
	}

	/**
	 * Copies the users into the adapter's own list, so later changes to the caller's list have no
	 * effect here; null just empties it.
	 */
	public void setData(List<User> list) {
		mUserList.clear();
		if (list != null ) {
			for (User user : list) {
				mUserList.add(user);
			}
		}
		notifyDataSetChanged();
	}
	
	public void clearData() {
		mUserList.clear();
		notifyDataSetChanged();
	}

}
