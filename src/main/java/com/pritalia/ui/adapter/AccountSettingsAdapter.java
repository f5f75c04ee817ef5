/*
 * Feeds a list of AccountSettingsRowBean rows to a list view, with two view types chosen by each
 * row's type: 0 inflates a header layout and 1 inflates a content layout. getView builds the row
 * view and a ViewHolder only when no recycled view is passed in, and stores the holder as the
 * view's tag. It then binds the row's name on every call. For content rows it also moves the row's
 * own action button view into the RelativeLayout, pinned to the right, and lays the name out to
 * the button's left.
 */
package com.pritalia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class AccountSettingsAdapter extends BaseAdapter {

	/**
	 * Backing rows, held by reference as passed to the constructor; positions and item ids index
	 * straight into this list.
	 */
	private List<AccountSettingsRowBean> list;
	private LayoutInflater inflater;

	public AccountSettingsAdapter(Context context, List<AccountSettingsRowBean> list) {
		this.list = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The row's type has to be 0 or 1, because getViewTypeCount reports two types and the list
		// view only hands back recycled views of the same type.
		return list.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Caches the name view and the action button currently attached, so a recycled view can be
	 * rebound without lookups and its old button can be taken out.
	 */
	private static class ViewHolder {
		public TextView name;
		public View actionButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountSettingsRowBean row = (AccountSettingsRowBean) getItem(position);
		ViewHolder viewHolder;

		// The action button is attached each time a content row is bound, below. A recycled convertView
		// keeps the layout it was built with, and is reused only for rows of the same view type.
		if( convertView == null ) {
			viewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
				case 0:
					convertView = inflater.inflate(R.layout.settings_header, parent, false);
					convertView.setOnClickListener(null);
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					break;
				case 1: {
					convertView = inflater.inflate(R.layout.settings_content, parent, false);
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					break;
				}
				default:
					convertView = inflater.inflate(R.layout.settings_header, parent, false);
					break;
			}

			// The tag is read back in the else branch when the list view passes this view in
			// again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		switch (getItemViewType(position)) {
			case 0:
				viewHolder.name.setText(row.getName());
				break;
			case 1:
				viewHolder.name.setText(row.getName());
				// A recycled content view may still hold the button of the row it showed before.
				// That button is removed only if it is still a child of this view, because another
				// row may have taken it meanwhile.
				if(viewHolder.actionButton != null && viewHolder.actionButton.getParent() == convertView) {
					((RelativeLayout) convertView).removeView(viewHolder.actionButton);
				}
				viewHolder.actionButton = null;
				if(row.getActionButton() != null) {
					View actionButton = row.getActionButton();
					// A view can have only one parent, and addView throws if the child already has
					// one, so the button is first detached from wherever it sits, such as another
					// recycled row.
					if(actionButton.getParent() != null) {
						((ViewGroup) actionButton.getParent()).removeView(actionButton);
					}
					RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsButton.addRule(RelativeLayout.CENTER_VERTICAL);
					paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					actionButton.setLayoutParams(paramsButton);
					((RelativeLayout) convertView).addView(actionButton);
					viewHolder.actionButton = actionButton;

					TextView switchText = viewHolder.name;
					RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
					// Keeps the name from running under the button, which this rule finds by its
					// id.
					paramsText.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
					paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					switchText.setLayoutParams(paramsText);
					convertView.invalidate();
				}
				// Only a non-empty content description replaces the one on the name view.
				if(StringUtils.isNotEmpty(row.getContentDescription())) {
					viewHolder.name.setContentDescription(row.getContentDescription());
				}
				break;
		}


		return convertView;
	}

}
