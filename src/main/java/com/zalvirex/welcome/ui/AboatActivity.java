/*
 * Help screen: an expandable list with one group per remote function, each group holding one child
 * with its picture. getParentList and getChildList build the adapter's data from three parallel
 * arrays, so entry i of listName, image_parent and headImage belong together. onGroupClick keeps
 * at most one group open and tracks it in openGroup. onResume records this screen in
 * SetMsg.currentInterface.
 */
package com.zalvirex.welcome.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Introduction interface for system.
 */
public class AboatActivity extends Activity implements
		ExpandableListView.OnGroupClickListener {
	// variable use option the ExtendAdapter
	private ImageButton btback;

	private ExpandableListView exList;

	private ExpendAdapter adapter;

	private List<Map<String, Object>> parentList = new ArrayList<Map<String, Object>>();

	private List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>();

	/**
	 * Both builders index the image arrays by a name's position, so image_parent and headImage
	 * need at least as many entries as this array.
	 */
	private String[] listName = {"TouchPad", "KeyPad", "Laser point", "PowerPoint",
			 "Media player","Windows 8"};

	private int[] image_parent = {R.drawable.about_mouse_anim,R.drawable.about_key_anim,R.drawable.about_pen_anim,R.drawable.about_ppt_anim,
			R.drawable.about_play_anim,R.drawable.about_window_anim};

	private int[] headImage = { R.drawable.about_mouse_infor,R.drawable.about_key_infor,R.drawable.about_pen_infor,R.drawable.about_ppt_infor,
			R.drawable.about_play_infor,R.drawable.about_window_infor};

	/**
	 * Index of the expanded group, or -1 when none is open.
	 */
	private int openGroup = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutview);
		btback = (ImageButton) findViewById(R.id.back_about);
		exList = (ExpandableListView) findViewById(R.id.expandableListView1);
		parentList = getParentList();
		childList = getChildList();
		adapter = new ExpendAdapter(this, parentList, childList);
		exList.setAdapter(adapter);
		// A null indicator and a null divider remove the default arrow and the lines between rows.
		exList.setGroupIndicator(null);
		exList.setDivider(null);
		exList.setOnGroupClickListener(this);
		btback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   finish();
				
			}
			
		});
	}

	@Override
	protected void onResume() {
		SetMsg.currentInterface = SetMsg.ABOAT_INTERFACE;
		super.onResume();
	}

	/**
	 * get the MapList of parent.
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getParentList() {

		Map<String, Object> curGroupMap;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Each group map carries the title under List and the picture resource under Image_parent.
		for (int i = 0; i < listName.length; i++) {
			curGroupMap = new HashMap<String, Object>();
			list.add(curGroupMap);
			curGroupMap.put("List", listName[i]);
			curGroupMap.put("Image_parent", image_parent[i]);
		}
		return list;
	}

	/**
	 * get the MapList of child in a group which the parent delegate.
	 * 
	 * @return
	 */
	public List<List<Map<String, Object>>> getChildList() {
		List<List<Map<String, Object>>> list = new ArrayList<List<Map<String, Object>>>();

		Map<String, Object> curChildMap;
		for (int i = 0; i < listName.length; i++) {
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();

			curChildMap = new HashMap<String, Object>();
			// The switch covers indexes 0 to 5, one per current name. curChildMap is added only
			// inside a case, so a seventh name would get an empty child list.
			switch (i) {
			case 0:
				children.add(curChildMap);
				curChildMap.put("Head", headImage[0]);
				break;
			case 1:
				children.add(curChildMap);
				curChildMap.put("Head", headImage[1]);
				break;
			case 2:
				children.add(curChildMap);
				curChildMap.put("Head", headImage[2]);
				break;
			case 3:
				children.add(curChildMap);
				curChildMap.put("Head", headImage[3]);
				break;
			case 4:
				children.add(curChildMap);
				curChildMap.put("Head", headImage[4]);
				break;
			case 5:
				children.add(curChildMap);
				curChildMap.put("Head", headImage[5]);
				break;
			}
			list.add(children);
		}
		return list;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// None open expands the tapped group, tapping the open group collapses it, and tapping
		// another group swaps them. Example: group 2 is open and group 4 is tapped, so 2
		// collapses, 4 expands and is scrolled to, and openGroup becomes 4.
		if (openGroup == -1) {
			exList.expandGroup(groupPosition);
			exList.setSelectedGroup(groupPosition);
			openGroup = groupPosition;
		} else if (openGroup == groupPosition) {
			exList.collapseGroup(openGroup);
			openGroup = -1;
		} else {
			exList.collapseGroup(openGroup);
			exList.expandGroup(groupPosition);
			exList.setSelectedGroup(groupPosition);
			openGroup = groupPosition;
		}
		// Returning true marks the click handled, so the list's own toggle does not run on top of
		// these calls.
		return true;
	}
}
