/*
 * Drives the main menu under Robolectric and checks what it leaves behind: the rows it lists, the
 * screen it starts, the fields it sets on the client model, the files it copies or deletes, and
 * the state of the menu song. Each test resets the model singleton and writes two small files, so
 * the files directory always holds house.g3d and notes.txt. Tests that need more files write them
 * before the menu starts.
 */
package com.dralevia.buildit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.dralevia.myworld.android.AndroidClientModel;
import com.dralevia.myworld.android.StartWorldActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	File filesDir;

	@Before
	public void setUp() throws Exception {
		// The model is a static singleton: each test starts as a new app would.
		ReflectionHelpers.setStaticField(AndroidClientModel.class, "clientModel", null);
		// Registers the song's resource URI with the shadow player, with a 1000 ms duration and no
		// preparation delay, so the model's MediaPlayer.create can build a player for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dralevia.buildit2/" + R.raw.buildit_song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		filesDir = RuntimeEnvironment.getApplication().getFilesDir();
		// Only the .g3d file is a drawing: the first test expects one row, named without its
		// extension, so notes.txt checks that other files are left out.
		write("house.g3d");
		write("notes.txt");
	}

	static void write(String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name));
		// Three bytes, not a real drawing: the menu only lists, copies and deletes these files,
		// and the share test checks that the copy keeps all three.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
	}

	static MainMenuActivity startMenu() {
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	static void pick(MainMenuActivity menu, int position) {
		// Row views exist only after populateItems, and performItemClick needs the row at that
		// position.
		shadowOf(menu.drawingListView).populateItems();
		shadowOf(menu.drawingListView).performItemClick(position);
	}

	static int background(MainMenuActivity menu, int position) {
		// Builds a fresh row view for the position and reads its background colour, which tells
		// the picked row from the others.
		return ((ColorDrawable) menu.adapter.getView(position, null, menu.drawingListView).getBackground()).getColor();
	}

	static MediaPlayer song() {
		// mediaPlayer is package-private in another package, so it is read by reflection; the
		// model keeps one player, so each call sees the same one.
		return ReflectionHelpers.getField(AndroidClientModel.getClientModel(), "mediaPlayer");
	}

	@Test
	public void startListsDrawingsInTheAppTypeface() {
		// The launch intent comes from the manifest, so this checks that the menu is the launcher
		// screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dralevia.buildit2");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
		assertEquals(MainMenuActivity.class.getName(), launch.getComponent().getClassName());
		// One row: notes.txt is left out and house.g3d shows as house.
		assertEquals(1, menu.adapter.getCount());
		assertEquals("house", menu.adapter.getItem(0));
		assertEquals(AndroidClientModel.getClientModel().getTypeface(menu), ((Button) menu.findViewById(R.id.quitButton)).getTypeface());
	}

	@Test
	public void newStartsWorldScreenOnNewWorld() {
		MainMenuActivity menu = startMenu();
		menu.newButton.performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(StartWorldActivity.class.getName(), started.getComponent().getClassName());
		// StartWorldActivity builds a new world from this class name with Class.forName when
		// alwaysStartAsNew is set.
		assertEquals("com.dralevia.buildit2.BuildItWorld", ReflectionHelpers.getField(AndroidClientModel.getClientModel(), "worldName"));
		assertTrue((Boolean) ReflectionHelpers.getField(AndroidClientModel.getClientModel(), "alwaysStartAsNew"));
	}

	@Test
	public void openStartsPickedDrawingHighlighted() throws Exception {
		write("garden.g3d");
		MainMenuActivity menu = startMenu();
		int position = menu.adapter.getPosition("garden");
		pick(menu, position);
		assertEquals(0xff80c0ff, background(menu, position));
		// With two drawings the positions are 0 and 1, so 1 - position is the row not picked.
		assertEquals(0x00ffffff, background(menu, 1 - position));
		menu.openButton.performClick();
		assertEquals(StartWorldActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// The model keeps the file name with its extension, which StartWorldActivity opens in the
		// files directory.
		assertEquals("garden.g3d", ReflectionHelpers.getField(AndroidClientModel.getClientModel(), "worldName"));
		assertTrue((Boolean) ReflectionHelpers.getField(AndroidClientModel.getClientModel(), "alwaysStartAsOld"));
	}

	@Test
	public void openWithNothingPickedDoesNothing() {
		MainMenuActivity menu = startMenu();
		menu.openButton.performClick();
		// No row is picked, so no screen starts.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	/**
	 * Shares the only listed drawing, house, and returns the intent the share button starts.
	 */
	Intent share() {
		// A device has this folder; the copy goes into a folder beneath it.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		MainMenuActivity menu = startMenu();
		pick(menu, 0);
		menu.shareButton.performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void shareSendsCopyWithStoreLink() {
		Intent sent = share();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("application/vnd.dralevia.g3d", sent.getType());
		assertEquals("house.g3d", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
		// The stream is a file URI for the copy: the same three bytes, placed under external
		// storage rather than in the app's files directory.
		File copy = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(3, copy.length());
		assertTrue(copy.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
	}

	@Test
	public void shareOnAmazonLeavesOutStoreLink() {
		// isAmazon reads Build.MANUFACTURER, so this shadow value makes the menu take its Amazon
		// branch.
		ShadowBuild.setManufacturer("Amazon");
		assertFalse(share().getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
	}

	/** Deletes the first drawing, answering the question with the given button. */
	MainMenuActivity delete(int button) {
		MainMenuActivity menu = startMenu();
		pick(menu, 0);
		menu.deleteButton.performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The question names the drawing without its extension.
		assertEquals("Delete drawing house?", shadowOf(alert).getMessage());
		alert.getButton(button).performClick();
		// Idling the main looper runs the work the click posted before the caller checks files and
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	@Test
	public void deleteYesRemovesFileAndRow() {
		MainMenuActivity menu = delete(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(filesDir, "house.g3d").exists());
		// The file is deleted and its row is removed from the adapter, with no relisting needed.
		assertEquals(0, menu.adapter.getCount());
	}

	@Test
	public void deleteNoKeepsFileAndRow() {
		MainMenuActivity menu = delete(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(filesDir, "house.g3d").exists());
		assertEquals(1, menu.adapter.getCount());
	}

	@Test
	public void quitClosesMenu() {
		MainMenuActivity menu = startMenu();
		menu.quitButton.performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void songPlaysWhileMenuShowsAndPausesWhenHidden() {
		// setup runs create, start and resume, so the song starts with the menu.
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertTrue(song().isPlaying());
		// Hiding the menu pauses the song; restart and resume start it again on the same player.
		controller.pause().stop();
		assertFalse(song().isPlaying());
		controller.restart().resume();
		assertTrue(song().isPlaying());
	}

	@Test
	public void dataUriOpensDrawingOnce() {
		// The intent that opens a shared drawing: a content URI with the drawing MIME type.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://mail/house.g3d"), "application/vnd.dralevia.g3d");
		// The manifest must route this intent to the menu.
		assertEquals(MainMenuActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, view).setup();
		assertEquals(StartWorldActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// The URI is kept whole as the world name; readWorld sees its scheme and opens it through
		// the content resolver.
		assertEquals("content://mail/house.g3d", ReflectionHelpers.getField(AndroidClientModel.getClientModel(), "worldName"));
		// Cycling the menu must not start the drawing again, so the URI is used only once.
		controller.pause().stop().restart().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
