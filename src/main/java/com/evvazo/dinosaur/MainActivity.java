/*
 * Shows the category list from a SQLite database bundled in the assets, and installs that database
 * on first start before opening it. onCreate copies the file if it is absent, reads every
 * t_category row into two lists kept in step by index, closes the database and binds the names to
 * the list view. Tapping a row sends the matching id to TitleCatalog, and the game button opens
 * GuessActivity.
 */
package com.evvazo.dinosaur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories. On the first start the bundled appdata.s3db is copied from the assets to
 * where openOrCreateDatabase finds it.
 */
public class MainActivity extends Activity {
	/**
	 * Category ids as text, in query order; index i matches catnameList and row i of the list
	 * view, which the item click relies on.
	 */
	private List<String> catidList;
	private List<String> catnameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must run before openOrCreateDatabase, because with no file that call would create an
		// empty database and the t_category query would fail. A failed copy is only printed.
		try {
			copyDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SQLiteDatabase db = openOrCreateDatabase("appdata.s3db", Context.MODE_PRIVATE, null);

		catidList = new ArrayList<String>();
		catnameList = new ArrayList<String>();
		final Cursor cursor = db.rawQuery("Select categoryID, categoryName From t_category", null);
		while (cursor.moveToNext()) {
			catidList.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("categoryID"))));
			// Names are read as a blob and decoded as GBK bytes.
			byte[] b = cursor.getBlob(cursor.getColumnIndex("categoryName"));
			try {
				catnameList.add(new String(b, "GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();

		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, catnameList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// TitleCatalog reads the category id as ID.
				intent.putExtra("ID", catidList.get(position));
				intent.setClass(MainActivity.this, TitleCatalog.class);
				startActivity(intent);
			}
		});

		Button btn_game = (Button) findViewById(R.id.btn_game);
		btn_game.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, GuessActivity.class);
				startActivity(intent);
			}
		});
	}

	private void copyDatabase() throws IOException {
		// Skipping when the file exists means the assets are read only on the first start.
		File file = getDatabasePath("appdata.s3db");
		if (file.exists()) {
			return;
		}
		// The databases directory may not exist yet on a fresh install.
		file.getParentFile().mkdirs();
		InputStream in = getAssets().open("appdata.s3db");
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 at the end of the stream, which ends the loop, and each pass writes only
		// the len bytes read.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
	}
}
