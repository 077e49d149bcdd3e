/*
 * Shows one article's text and up to five images. In normal mode it also lets the user page
 * through the other articles of the same category and jump to another category. onCreate reads ID,
 * Num, categoryID and easy from the Intent; with easy 0 it builds the category links, the article
 * count and IDList, and wires the previous and next buttons. Both paging buttons change Num, take
 * the new ID from IDList and call readImage and readTxt, which read whichever article ID currently
 * holds. Tapping a category link returns CATERESULT with that category's id to the caller and
 * closes the screen.
 */
package com.evvazo.dinosaur;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ShowContent extends Activity {
	private SQLiteDatabase db;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv_category;
	private ImageView iv1, iv2, iv3, iv4, iv5;
	private LinearLayout ll_bottom;//翻页功能区
	private ScrollView sv;
	/**
	 * IDs of every article in categoryID, in query order; Num indexes into this list.
	 */
	private List<String>IDList;
	private List<Integer> catidList;
	private List<String>catnameList;
	/**
	 * Row count from the same category filter as IDList, so it equals IDList.size() and bounds the
	 * next button.
	 */
	private int count;
	
	private Toast toast;
	/**
	 * Position of the current article in IDList. It comes from the tapped row's position in
	 * TitleCatalog, so it matches IDList only while both queries return rows in the same order.
	 */
	private int Num;
	
	private String ID;
	private String categoryID;
	/**
	 * GuessActivity passes 1; TitleCatalog passes nothing, which gives the default 0.
	 */
	private int easy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showcontent);
		setTitle("返回");
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		db = openOrCreateDatabase("appdata.s3db", Context.MODE_PRIVATE, null);
		Intent intent= getIntent();
		ID = intent.getStringExtra("ID"); 
		// Num defaults to 0 when the extra is absent, as when GuessActivity opens this screen.
		Num = intent.getIntExtra("Num", 0);
		categoryID = intent.getStringExtra("categoryID");
		easy = intent.getIntExtra("easy", 0);
		
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv_category = (TextView) findViewById(R.id.tv_category);

		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv5 = (ImageView) findViewById(R.id.iv5);

		ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);
		// Easy mode hides paging and the category links because categoryID and IDList are never
		// loaded in that mode.
		if(1 == easy){ //easyModel
			ll_bottom.setVisibility(View.GONE);
			tv_category.setVisibility(View.GONE);
		}
		sv = (ScrollView)findViewById(R.id.sv);

		// Normal mode only: builds the category links from the article ID, then the paging data
		// from categoryID.
		if(0 == easy){ //not easyModel
			//get categoryList
			getCategory(ID);
			
			//find index of results for PrePage/NextPage
			final Cursor cursor = db.rawQuery(
					"Select Count(*) From t_article a Where Exists(Select * From t_link Where articleID = a.ID and categoryID = ?)"
	        		, new String[] {categoryID});
	        
	        // Count(*) returns one row, so count ends up as the number of articles linked to
	        // categoryID.
	        while (cursor.moveToNext()) {
	        	count = cursor.getInt(0);
	        }
	        cursor.close();
	        
			IDList = new ArrayList<String>();
			final Cursor cursorID = db.rawQuery(
					"Select ID From t_article a Where Exists(Select * From t_link Where articleID = a.ID and categoryID = ?)"
	        		, new String[] {categoryID});
	        
	        while (cursorID.moveToNext()) {
	        	IDList.add(cursorID.getString(0));
	        }
	        cursorID.close();

	        Button btn_Pre = (Button) findViewById(R.id.btn_pre);
			btn_Pre.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancels the previous toast so that repeated taps at either end do not queue
					// messages.
					if(null != toast){
						toast.cancel();
					}
					
					// Num can only move down while it is above 0; at the first article a toast is
					// shown instead.
					if(Num > 0){
						Num--;
						// reset scrollview postion
						if(null != sv){
							// Resets the scroll position so the new article starts at the top.
							sv.scrollTo(0, 0);
						}
						
						ID = IDList.get(Num);
						readImage();
			
						try {
							readTxt();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else {
						toast = Toast.makeText(getApplicationContext(),"已经是第一页", Toast.LENGTH_SHORT );
						toast.show();
					}
				}
			});
	
			Button btn_next = (Button) findViewById(R.id.btn_next);
			btn_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(null != toast){
						toast.cancel();
					}
					// The upper bound is count - 1, the last valid IDList index.
					if(Num < count -1){
						Num++;
						// reset scrollview postion
						if(null != sv){
							sv.scrollTo(0, 0);
						}
						
						ID = IDList.get(Num);
						readImage();
			
						try {
							readTxt();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else {
						toast = Toast.makeText(getApplicationContext(),"已经是最后一页", Toast.LENGTH_SHORT );
						toast.show();
					}
				}
			});
		}
        
		
		// Runs in both modes after setup and loads the article whose ID came in the Intent.
		readImage();
		
		try {
			readTxt();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any paging toast so it does not stay on screen after leaving.
		if(null != toast){
			toast.cancel();
		}
	}
	
	/**
	 * Reads imageValue for ID; a missing row or a NULL value yields "" and leaves all five slots
	 * empty.
	 */
	private void readImage() {//read image
		String imageValue = "";
		
		Cursor cursor = db.rawQuery(
				"Select ifnull(imageValue, \"\") From t_article Where ID = ?", new String[] {ID});
		while (cursor.moveToNext()) {
			imageValue = cursor.getString(0);
		}
		cursor.close();
		//image reset
		iv1.setImageResource(-1);
		iv2.setImageResource(-1);
		iv3.setImageResource(-1);
		iv4.setImageResource(-1);
		iv5.setImageResource(-1);
	
		if (!"".equals(imageValue)) {
			try {
				//split
		    	String ivArray[];
				Pattern pt = Pattern.compile("[$]");
				ivArray = pt.split(imageValue);
				// Names are '$'-separated; the j-th name goes into the j-th view and names past
				// the fifth are ignored, e.g. "3$8" puts i3 in iv1 and i8 in iv2. A failed lookup
				// jumps to the catch, so any later slots stay empty.
				for(int j = 1; j <= ivArray.length; j++){
					if (j==1) {
						iv1.setImageResource(R.raw.class.getField("i" + ivArray[j - 1])
								.getInt(new R.drawable()));
					} else if (j==2) {
						iv2.setImageResource(R.raw.class.getField("i" + ivArray[j - 1])
								.getInt(new R.drawable()));
					} else if (j==3) {
						iv3.setImageResource(R.raw.class.getField("i" + ivArray[j - 1])
								.getInt(new R.drawable()));
					} else if (j==4) {
						iv4.setImageResource(R.raw.class.getField("i" + ivArray[j - 1])
								.getInt(new R.drawable()));
					} else if (j==5) {
						iv5.setImageResource(R.raw.class.getField("i" + ivArray[j - 1])
								.getInt(new R.drawable()));
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads content for ID as GBK text and spreads it over six text views; clearing them first
	 * means an article with fewer sections leaves no old text behind.
	 */
	private void readTxt() throws UnsupportedEncodingException {
	    final Cursor cursor = db.rawQuery(
	    		"Select content From t_article Where ID = ? " , new String[] { ID });
		String contentValue = "";
	    while (cursor.moveToNext()) {
	    	byte[] b = cursor.getBlob(cursor.getColumnIndex("content"));
    		contentValue = new String(b, "GBK");
		}
	    cursor.close();
	    
	    tv1.setText("");
	    tv2.setText("");
	    tv3.setText("");
	    tv4.setText("");
	    tv5.setText("");
	    tv6.setText("");
	    if (!"".equals(contentValue)) {
		    String tvArray[];
			Pattern pt = Pattern.compile("[$]");
			// Sections are '$'-separated and only the first six are shown; split drops trailing
			// empty pieces, so "a$b$" fills only tv1 and tv2.
			tvArray = pt.split(contentValue);
			for(int i = 1; i <= tvArray.length; i++){
				if (i==1) {
					tv1.setText(tvArray[i-1]);
				} else if (i==2) {
					tv2.setText(tvArray[i-1]);
				} else if (i==3) {
					tv3.setText(tvArray[i-1]);
				} else if (i==4) {
					tv4.setText(tvArray[i-1]);
				} else if (i==5) {
					tv5.setText(tvArray[i-1]);
				} else if (i==6) {
					tv6.setText(tvArray[i-1]);
				}
			}
		}
	}

	/**
	 * 
	 * categoryList
	 */
	private void getCategory(String ID) {
		// The parameter ID is the article id and shadows the field. One HTML anchor is built per
		// category linked to this article, with the category id as its href, e.g. ids 3 and 7 give
		// links whose targets are "3" and "7".
		catidList = new ArrayList<Integer>();
		catnameList = new ArrayList<String>();

	    final Cursor cursorCate = db.rawQuery( 
	    		" Select categoryID, categoryName From t_category c "
				+ " Where Exists(Select * From t_link Where categoryID = c.categoryID and articleID = ?)" 
	    		, new String[] {ID});
	    while (cursorCate.moveToNext()) {
	    	catidList.add(cursorCate.getInt(cursorCate.getColumnIndex("categoryID")));
	    	
	    	byte[] b = cursorCate.getBlob(cursorCate.getColumnIndex("categoryName"));
			try {
				catnameList.add(new String(b, "GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	    cursorCate.close();

	    String cateString = "";
		for (int i = 0; i < catidList.size(); i++) {
			cateString += ("<a href=\"" + catidList.get(i) + "\">"
					+ catnameList.get(i) + "</a> ");
		}
		// The movement method is what lets the text view pass taps on to the spans.
		tv_category.setMovementMethod(LinkMovementMethod.getInstance());
		tv_category.setText(Html.fromHtml(cateString));
		CharSequence text = tv_category.getText();
		// Html.fromHtml turns each anchor into a URLSpan. Each one is replaced by a MyURLSpan over
		// the same range, so a tap returns the id to TitleCatalog instead of opening it as a link.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv_category.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// The builder copies the spans of text, so without clearing them the old URLSpans
			// would stay under the new spans at the same ranges.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tv_category.setText(style);
		}
		
	}

	/**
	 * Clickable span that holds a category id taken from the anchor's href.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.putExtra("categoryID", mUrl);
			// CATERESULT makes the list reload for mUrl as the new category.
			setResult(TitleCatalog.CATERESULT, intent);
			finish();
		}
	}

	/**
	 * back to last page
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home navigation finishes without setting a result, so the caller sees RESULT_CANCELED
		// and keeps its list.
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
