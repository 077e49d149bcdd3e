/*
 * Shows the pictures of one randomly chosen article as a guessing game and reveals its title on
 * request. getData pulls a single random row from t_article and stores its title part, its ID and
 * its list of image resource names. onCreate and the guess button then show the first picture. The
 * left and right buttons step through imgList while imgNo and the counter text move together. The
 * tag on btn_guess holds the state: 0 means the answer is hidden and 1 means it is shown, and only
 * in state 1 does the title button open ShowContent for this article.
 */
package com.evvazo.dinosaur;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GuessActivity extends Activity implements View.OnClickListener {
	private SQLiteDatabase db;

	private ImageView iv_guess;
	private TextView tv_num;
	private Button btn_left, btn_right, btn_guess, btn_title;

	private int imgNo;
	private List<String> imgList;
	private String titleString;
	private String IDString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess);
		setTitle("返回");
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		// ShowContent and TitleCatalog open the same database file name; this handle is closed in
		// onDestroy.
		db = openOrCreateDatabase("appdata.s3db", Context.MODE_PRIVATE, null);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/fontawesome-webfont.ttf");

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_guess = (Button) findViewById(R.id.btn_guess);
		btn_title = (Button) findViewById(R.id.btn_title);
		tv_num = (TextView) findViewById(R.id.tv_num);
		iv_guess = (ImageView) findViewById(R.id.iv_guess);

		btn_left.setTypeface(font);
		btn_right.setTypeface(font);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_guess.setOnClickListener(this);
		btn_title.setOnClickListener(this);

		// Starts in the hidden-answer state; onClick compares the tag's string form, so the
		// integer 0 matches "0".
		btn_guess.setTag(0);

		try {
			getData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			// Looks up the image resource id by name through reflection on R.raw; here a name with
			// no matching field only prints the exception and leaves the view unchanged.
			iv_guess.setImageResource(R.raw.class.getField(imgList.get(0))
					.getInt(new R.drawable()));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resets imgNo to 0 and rebuilds imgList, so after every call the first image and a "1/n"
	 * counter belong together.
	 */
	private void getData() throws UnsupportedEncodingException {
		imgNo = 0;
		imgList = new ArrayList<String>();

        // Because of limit 1 the query returns at most one row, so titleString and IDString
        // describe that single row.
        final Cursor cursor = db.rawQuery(
        		" Select ID, title, ifnull(imageValue, '') as imageValue From t_article order by RANDOM() limit 1 " , null);
        
        while (cursor.moveToNext()) {
    		byte[] b = cursor.getBlob(cursor.getColumnIndex("title"));
    		// Title bytes are stored as GBK text and are decoded here.
    		String s = new String(b, "GBK");
    		
			//split
    		String tArray[];
			Pattern pt = Pattern.compile("[:]");
			tArray = pt.split(s);
			
			// Only the text before the first colon becomes the answer, e.g. "A:B" gives "A".
			titleString = tArray[0];
			IDString = String.valueOf(cursor.getInt(cursor.getColumnIndex("ID")));
			String imageValue = cursor.getString(cursor.getColumnIndex("imageValue"));
			//split
	    	String ivArray[];
			Pattern pt2 = Pattern.compile("[$]");
			// Image names are separated by '$', and each gets an "i" prefix to form the R.raw
			// field name, e.g. "12$15" yields "i12" and "i15" and a counter of "1/2". An empty
			// value still yields one entry, "i", because splitting an empty string returns one
			// empty element.
			ivArray = pt2.split(imageValue);
			
			for (int i = 0; i < ivArray.length; i++) {
				imgList.add("i" + ivArray[i]);
			}
        	
        }
        tv_num.setText(1 + "/" + imgList.size());
        
        cursor.close();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// The bounds stop at the first and last image, so the counter stays within 1..size.
			if(imgNo > 0){
				imgNo--;
				tv_num.setText((imgNo + 1) + "/" + imgList.size());
				
				try {
					iv_guess.setImageResource(R.raw.class.getField(imgList.get(imgNo))
							.getInt(new R.drawable()));
				} catch (IllegalAccessException e) {
						e.printStackTrace();
				} catch (IllegalArgumentException e) {
						e.printStackTrace();
				} catch (NoSuchFieldException e) {
						e.printStackTrace();
				}
			}
			break;
		case R.id.btn_right:
			if(imgNo < imgList.size() - 1){
				imgNo++;
				tv_num.setText((imgNo + 1) + "/" + imgList.size());
				try {
					iv_guess.setImageResource(R.raw.class.getField(imgList.get(imgNo))
							.getInt(new R.drawable()));
				} catch (IllegalAccessException e) {
						e.printStackTrace();
				} catch (IllegalArgumentException e) {
						e.printStackTrace();
				} catch (NoSuchFieldException e) {
						e.printStackTrace();
				}
			}
			break;
		case R.id.btn_guess:
			// In state 0 the title is revealed and the button switches to its next-article role.
			if("0".equals(btn_guess.getTag().toString())){
				btn_title.setText(titleString);
				btn_guess.setText("换一个");
				btn_guess.setTag(1);
				
			}else if ("1".equals(btn_guess.getTag().toString())) {
				// State 1 hides the title again, returns to state 0, loads a new random article
				// and shows its first image; here a missing image name clears the view rather than
				// leaving the previous article's picture.
				btn_title.setText("? ? ?");
				btn_guess.setText("查看答案");
				btn_guess.setTag(0);
				
				try {
					getData();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					iv_guess.setImageResource(R.raw.class.getField(imgList.get(0))
							.getInt(new R.drawable()));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					iv_guess.setImageDrawable(null);
				}
			}
			break;
		case R.id.btn_title:
			// Opening the article is only allowed once the answer is shown; easy=1 tells
			// ShowContent to hide paging and category links.
			if ("1".equals(btn_guess.getTag().toString())){
				Intent intent = new Intent();// 创建Intent对象
				intent.putExtra("ID", IDString);
				intent.putExtra("easy", 1);
				intent.setClass(GuessActivity.this, ShowContent.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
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
