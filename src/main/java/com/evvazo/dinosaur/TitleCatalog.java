/*
 * Lists the articles linked to one category, each with a title, subtitle and thumbnail, and opens
 * the tapped one in ShowContent. getData fills three parallel lists (titles, IDs and first image
 * names) that share one index. initTitle sets the screen title from the category and attaches a
 * new adapter that reads those lists. The tapped position is passed as Num so ShowContent can page
 * from it. When ShowContent returns CATERESULT, onActivityResult swaps ID for the chosen category
 * and runs getData and initTitle again.
 */
package com.evvazo.dinosaur;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TitleCatalog extends Activity {
	private SQLiteDatabase db;
	/**
	 * GBK-decoded titles, possibly in "title:subtitle" form; data, IDList and imgList are parallel
	 * by position.
	 */
	private List<String> data;
	private List<String> IDList;
	private List<String> imgList;
	private MyCustomAdapter mAdapter;
	private ListView lv;
	/**
	 * Result code that ShowContent returns on a category tap; it is 1, so it differs from the
	 * RESULT_CANCELED of a plain back or home finish.
	 */
	public static final int CATERESULT=1;
	/**
	 * Category id whose articles are listed; it starts as the "ID" extra and is replaced by a
	 * chosen category.
	 */
	private String ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titlecatalog);
		setTitle("返回");
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		//get data from main activity
		db = openOrCreateDatabase("appdata.s3db", Context.MODE_PRIVATE, null);
		Intent intent= getIntent();
		ID = intent.getStringExtra("ID"); 

		// getData must run before initTitle, because the adapter created there reads the lists
		// that getData builds.
		try {
			getData();
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		initTitle();
		
	}
	
	/**
	 * On selecting a new category
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as returning by back or home, keeps the current list.
		switch (resultCode) {
		case CATERESULT:
			ID= data.getStringExtra("categoryID");
			try {
				getData();
				initTitle();
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * get article list of category
	 */
	private void getData() throws UnsupportedEncodingException {
		data = new ArrayList<String>();
		IDList = new ArrayList<String>();
		imgList = new ArrayList<String>();
		
        // Rows come back in SQLite's order, since there is no ORDER BY; ShowContent builds its
        // IDList with the same filter and relies on the same order for Num.
        final Cursor cursor = db.rawQuery(
        		"Select ID, title, ifnull(imageValue, '') as imageValue From t_article a Where Exists(Select * From t_link Where articleID = a.ID and categoryID = ?)" 
        		, new String[] {ID});
        while (cursor.moveToNext()) {
    		byte[] b = cursor.getBlob(cursor.getColumnIndex("title"));
    		String s = new String(b, "GBK");
    		
    		data.add(s);
    		IDList.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("ID"))));
    		String imageValue = cursor.getString(cursor.getColumnIndex("imageValue"));
        	//split
        	String ivArray[];
    		Pattern pt = Pattern.compile("[$]");
    		ivArray = pt.split(imageValue);
    		// Keeps only the first '$'-separated image name, without the "i" prefix that getView
    		// adds; an empty imageValue stores "".
    		imgList.add(ivArray[0]);
        }
        cursor.close();
	}

	/**
	 * initiate title to content activity
	 */
	private void initTitle() {
		try {
			// Matches t_category on its ID column; if no row matches, the title set in onCreate
			// stays.
			final Cursor cursor2 = db.rawQuery( "Select categoryName From t_category Where ID = ?" , new String[] {ID});
	        if (cursor2.moveToNext()) {
	    		byte[] b = cursor2.getBlob(0);
	    		String s = new String(b, "GBK");
	    		
	    		setTitle(s);
	        }
	        cursor2.close();
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
		lv = (ListView) findViewById(R.id.lv);
		// A fresh adapter on each call makes the list reflect the lists just rebuilt by getData.
		mAdapter = new MyCustomAdapter();
		lv.setAdapter(mAdapter);

		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				Intent intent = new Intent();// 创建Intent对象
				intent.putExtra("ID", IDList.get(position));
				// The position doubles as ShowContent's Num, its index into its own ID list for
				// paging.
				intent.putExtra("Num", position);
				intent.putExtra("categoryID", ID);
				intent.setClass(TitleCatalog.this, ShowContent.class);
				// Started for a result so that a category tap in ShowContent comes back through
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	private class MyCustomAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyCustomAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position; the click handler uses the position to index IDList.
			return position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so every view field set below must be reset on
			// each call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String tArray[];
			Pattern pt = Pattern.compile("[:]");
			// Splits on colons: "A:B:C" shows "A" as the title and "B" below it and drops "C";
			// with no colon the second view is hidden.
			tArray=pt.split(data.get(position));

			holder.tv_title.setText(tArray[0]);
			if (tArray.length > 1) {
				holder.tv.setText(tArray[1]);
				holder.tv.setVisibility(View.VISIBLE);
			} else {
				holder.tv.setText("");
				holder.tv.setVisibility(View.GONE);
			}
			
			try {
				// Thumbnails use the same "i" prefix and R.raw field lookup as the other screens.
				// A missing name clears the recycled view's old image.
				holder.iv.setImageResource(R.raw.class.getField("i" + imgList.get(position))
						.getInt(new R.drawable()));
			} catch (IllegalAccessException e) {
					e.printStackTrace();
			} catch (IllegalArgumentException e) {
					e.printStackTrace();
			} catch (NoSuchFieldException e) {
					e.printStackTrace();
					holder.iv.setImageDrawable(null);
			}
			
			return convertView;
		}

	}

	/**
	 * Caches the three child views of a list row so getView does not look them up again.
	 */
	public static class ViewHolder {
		public TextView tv_title, tv;
		public ImageView iv;
	}

	/**
	 * back to last page
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the handle opened in onCreate.
		db.close();
	}

}
