/*
 * Drives the app under Robolectric from MainActivity through the catalog, article and guessing
 * screens, checking lists, texts, images and navigation against the bundled data. Each test gets a
 * fresh MainActivity from start(), which also installs the database. A screen is reached by
 * tapping a row or button, and next() then builds the following activity from the intent that was
 * started, so extras pass as they do in the app. dropImages() changes the installed data only for
 * screens opened after it.
 */
package com.evvazo.dinosaur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job, each screen reached from MainActivity with the intent that the screen before it
 * sends, on the data that MainActivity installs.
 */
@RunWith(RobolectricTestRunner.class)
public class DinosaurAppTest {
	private MainActivity main;

	@Before
	public void start() {
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Calls the adapter directly, so passing an earlier row as convertView shows what a recycled
	 * row looks like.
	 */
	private static View row(ListView lv, int position, View convertView) {
		return lv.getAdapter().getView(position, convertView, lv);
	}

	/**
	 * The position doubles as the row id, and a fresh row view is built so the click has a view to
	 * report.
	 */
	private static void tap(ListView lv, int position) {
		lv.performItemClick(row(lv, position, null), position, position);
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so each started screen is consumed
	 * once, and it gives null when nothing was started. The target class is checked before the
	 * activity is built with that same intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private TitleCatalog catalog(int position) {
		tap((ListView) main.findViewById(R.id.lv), position);
		return next(main, TitleCatalog.class);
	}

	private static ShowContent article(TitleCatalog catalog, int position) {
		tap((ListView) catalog.findViewById(R.id.lv), position);
		return next(catalog, ShowContent.class);
	}

	private GuessActivity guess() {
		main.findViewById(R.id.btn_game).performClick();
		return next(main, GuessActivity.class);
	}

	/**
	 * Clears imageValue in every t_article row of the installed file, so only catalogs or games
	 * opened afterwards see articles without images.
	 */
	private void dropImages() {
		SQLiteDatabase db = main.openOrCreateDatabase("appdata.s3db", Context.MODE_PRIVATE, null);
		db.execSQL("Update t_article Set imageValue = null");
		db.close();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The number N of the raw image iN that the view shows, 0 for none. */
	private static int image(View v, int id) {
		// An image view with nothing set counts as 0.
		Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
		if (d == null) {
			return 0;
		}
		// The drawable must come from a resource id, and its entry name without the first letter
		// is parsed, so i9 gives 9.
		return Integer.parseInt(v.getResources()
				.getResourceEntryName(shadowOf(d).getCreatedFromResId()).substring(1));
	}

	private static int image(Activity a, int id) {
		return image(a.getWindow().getDecorView(), id);
	}

	@Test
	public void firstStartInstallsDataAndOpensCategory() {
		assertTrue(main.getDatabasePath("appdata.s3db").exists());
		ListView lv = (ListView) main.findViewById(R.id.lv);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("白垩纪", lv.getAdapter().getItem(2));
		// Row 2 is the third category, and its integer id 3 arrives as the string "3".
		assertEquals("3", catalog(2).getIntent().getStringExtra("ID"));
	}

	@Test
	public void catalogListsArticlesWithSubtitlesAndThumbnails() {
		TitleCatalog catalog = catalog(0);
		assertEquals("蜥臀目", catalog.getTitle());
		ListView lv = (ListView) catalog.findViewById(R.id.lv);
		assertEquals(3, lv.getAdapter().getCount());
		View row = row(lv, 0, null);
		assertEquals("霸王龙", text(row, R.id.tv_title));
		assertEquals("白垩纪晚期的大型肉食恐龙", text(row, R.id.tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv).getVisibility());
		// The first article's thumbnail is raw image 1.
		assertEquals(1, image(row, R.id.iv));
		// a recycled row loses the subtitle of a title without ':'
		row = row(lv, 2, row);
		assertEquals("迅猛龙", text(row, R.id.tv_title));
		assertEquals(View.GONE, row.findViewById(R.id.tv).getVisibility());
		// The same view now shows row 2, whose thumbnail is image 9.
		assertEquals(9, image(row, R.id.iv));
		// an article without images shows no thumbnail, not the recycled row's
		dropImages();
		assertEquals(0, image(row((ListView) catalog(0).findViewById(R.id.lv), 2, row), R.id.iv));
	}

	@Test
	public void articleShowsImagesTextsAndCategoryLinks() {
		ShowContent article = article(catalog(0), 0);
		assertEquals("1", article.getIntent().getStringExtra("ID"));
		assertEquals("1", article.getIntent().getStringExtra("categoryID"));
		int[] ivs = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5 };
		for (int i = 0; i < ivs.length; i++) {
			// The five image views show images 1 to 5 in order.
			assertEquals(i + 1, image(article, ivs[i]));
		}
		assertTrue(text(article, R.id.tv1).startsWith("霸王龙生活在"));
		assertTrue(text(article, R.id.tv6).startsWith("霸王龙属于"));
		assertEquals("蜥臀目 白垩纪 ", text(article, R.id.tv_category));
	}

	@Test
	public void pagingMovesWithinCategoryAndToastsAtEnds() {
		ShowContent article = article(catalog(0), 0);
		click(article, R.id.btn_pre);
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
		ScrollView sv = (ScrollView) article.findViewById(R.id.sv);
		// The scroll offset is set first so the next page can be seen resetting it to 0.
		sv.scrollTo(0, 100);
		click(article, R.id.btn_next);
		assertEquals(0, sv.getScrollY());
		assertTrue(text(article, R.id.tv1).startsWith("梁龙"));
		assertEquals(7, image(article, R.id.iv1));
		// The second article has fewer images and texts, so the later views are cleared rather
		// than keeping the first article's.
		assertEquals(0, image(article, R.id.iv3));
		assertEquals("", text(article, R.id.tv4));
		click(article, R.id.btn_next);
		assertTrue(text(article, R.id.tv1).startsWith("迅猛龙"));
		click(article, R.id.btn_next);
		// At the third and last article, next stays put and only toasts.
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		click(article, R.id.btn_pre);
		assertTrue(text(article, R.id.tv1).startsWith("梁龙"));
	}

	@Test
	public void categoryLinkReloadsCatalog() {
		TitleCatalog catalog = catalog(0);
		ShowContent article = article(catalog, 0);
		TextView tv = (TextView) article.findViewById(R.id.tv_category);
		Spanned links = (Spanned) tv.getText();
		// Span 1 is the second category link, which maps to category id 3.
		links.getSpans(0, links.length(), ClickableSpan.class)[1].onClick(tv);
		assertTrue(article.isFinishing());
		assertEquals(TitleCatalog.CATERESULT, shadowOf(article).getResultCode());
		Intent result = shadowOf(article).getResultIntent();
		assertEquals("3", result.getStringExtra("categoryID"));
		// Feeds the article's result back to the catalog as if it had returned, with the article's
		// intent as the request.
		shadowOf(catalog).receiveResult(article.getIntent(), TitleCatalog.CATERESULT, result);
		assertEquals("白垩纪", catalog.getTitle());
		ListView lv = (ListView) catalog.findViewById(R.id.lv);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("甲龙", text(row(lv, 3, null), R.id.tv_title));
	}

	@Test
	public void guessPagesImagesWithinBounds() {
		GuessActivity guess = guess();
		// tv_num reads "1/size" at start, so dropping the first two characters leaves the size.
		int size = Integer.parseInt(text(guess, R.id.tv_num).substring(2));
		int first = image(guess, R.id.iv_guess);
		// Left from the first image stays on image 1.
		click(guess, R.id.btn_left);
		assertEquals("1/" + size, text(guess, R.id.tv_num));
		assertEquals(first, image(guess, R.id.iv_guess));
		// size presses are one more than needed to reach the last, so the final press shows the
		// right edge holds.
		for (int i = 0; i < size; i++) {
			click(guess, R.id.btn_right);
		}
		assertEquals(size + "/" + size, text(guess, R.id.tv_num));
		// each bundled article numbers its images one after another
		assertEquals(first + size - 1, image(guess, R.id.iv_guess));
		// an article without images shows none
		dropImages();
		assertEquals(0, image(guess(), R.id.iv_guess));
	}

	@Test
	public void revealShowsTitleAndNextHidesIt() {
		GuessActivity guess = guess();
		assertEquals("? ? ?", text(guess, R.id.btn_title));
		click(guess, R.id.btn_guess);
		String title = text(guess, R.id.btn_title);
		assertTrue(title, "霸王龙 梁龙 迅猛龙 三角龙 剑龙 甲龙".contains(title));
		assertEquals("换一个", text(guess, R.id.btn_guess));
		click(guess, R.id.btn_guess);
		assertEquals("? ? ?", text(guess, R.id.btn_title));
		assertEquals("查看答案", text(guess, R.id.btn_guess));
		// Pressing again moves to another article and its counter starts over at 1.
		assertTrue(text(guess, R.id.tv_num).startsWith("1/"));
	}

	@Test
	public void guessedTitleOpensArticleInEasyMode() {
		GuessActivity guess = guess();
		click(guess, R.id.btn_title);
		// Before the answer is shown, tapping the title starts nothing.
		assertNull(shadowOf(guess).getNextStartedActivity());
		click(guess, R.id.btn_guess);
		String title = text(guess, R.id.btn_title);
		click(guess, R.id.btn_title);
		ShowContent article = next(guess, ShowContent.class);
		// easy is 1 here and hides the bottom bar and category links.
		assertEquals(1, article.getIntent().getIntExtra("easy", 0));
		assertEquals(View.GONE, article.findViewById(R.id.ll_bottom).getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.tv_category).getVisibility());
		assertTrue(text(article, R.id.tv1).startsWith(title));
	}

	@Test
	public void upFinishesEachScreen() {
		TitleCatalog catalog = catalog(0);
		// guess() runs after the article is opened, and all three screens are started from main or
		// catalog before any is closed.
		Activity[] screens = { catalog, article(catalog, 0), guess() };
		for (Activity screen : screens) {
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(screen.getClass().getName(), screen.isFinishing());
		}
	}
}
