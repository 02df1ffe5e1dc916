/*
 * Feeds an ExpandableListView from two parallel lists: groups holds one map per group row, and
 * children holds, at the same index, the list of maps for that group's detail rows. Each
 * getGroupView and getChildView call inflates a fresh row from its layout and fills it from the
 * map at the given positions. The group's arrow image depends on whether that group is expanded.
 * Ids are the positions themselves, and detail rows are reported as not selectable.
 */
package com.zalvirex.welcome.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvirex.remote.control.R;

import java.util.List;
import java.util.Map;

/**
 * The about screen's list: a group row per feature ("Image_parent", "List") and its detail rows
 * ("Head").
 */
public class ExpendAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> groups;
	private List<List<Map<String, Object>>> children;

	/**
	 * Keeps the caller's lists by reference, so the two must stay in step: children needs an entry
	 * for every index of groups, or getChildrenCount throws IndexOutOfBoundsException.
	 */
	public ExpendAdapter(Context context, List<Map<String, Object>> groups,
			List<List<Map<String, Object>>> children) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.about_parentlist, parent, false);
		// Image_parent must hold an Integer drawable id and List a String; a missing Image_parent
		// unboxes null and throws NullPointerException.
		Map<String, Object> group = groups.get(groupPosition);
		((ImageView) v.findViewById(R.id.image_parent)).setImageResource((Integer) group.get("Image_parent"));
		((TextView) v.findViewById(R.id.list)).setText((String) group.get("List"));
		((ImageView) v.findViewById(R.id.image_arrow)).setImageResource(isExpanded ? R.drawable.about_arrow_click : R.drawable.about_arrow);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.about_childlist, parent, false);
		// A detail row shows only the Head image; no text is set on it.
		Map<String, Object> child = children.get(groupPosition).get(childPosition);
		((ImageView) v.findViewById(R.id.headImage)).setImageResource((Integer) child.get("Head"));
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
