/*
 * Runs the world screen the way the menu starts it and checks the save cycle: a new world saved
 * through the Save item and its dialog, the saved file opened again, the back-press question, a
 * failed save, and drawings reached by a file URI or from a broken file. Every test resets the
 * model and starts from a fresh menu, with nothing written to the files directory.
 */
package com.dralevia.myworld.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevia.buildit2.BuildItWorld;
import com.dralevia.buildit2.MainMenuActivity;
import com.dralevia.buildit2.R;
import com.dralevia.buildit2.SaveDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartWorldActivityTest {

	ActivityController<MainMenuActivity> menu;
	File filesDir;

	@Before
	public void setUp() {
		// The model is a static singleton: each test starts as a new app would.
		ReflectionHelpers.setStaticField(AndroidClientModel.class, "clientModel", null);
		filesDir = RuntimeEnvironment.getApplication().getFilesDir();
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
	}

	/** Starts the world screen that the menu asked for. */
	static StartWorldActivity worldScreen(MainMenuActivity menu) {
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// StartWorldActivity reads what to start from the model the menu has set, so the intent
		// only names the screen.
		return Robolectric.buildActivity(StartWorldActivity.class, intent).setup().get();
	}

	StartWorldActivity startNew() {
		menu.get().findViewById(R.id.newButton).performClick();
		return worldScreen(menu.get());
	}

	@SuppressWarnings("unchecked")
	StartWorldActivity open(String name) {
		// Cycling the menu lets it relist the files directory, so a drawing saved since it started
		// can be picked.
		menu.pause().stop().restart().resume();
		ListView list = (ListView) menu.get().findViewById(R.id.drawingListView);
		// Rows hold names without .g3d, so the name is looked up as given.
		shadowOf(list).performItemClick(((ArrayAdapter<String>) list.getAdapter()).getPosition(name));
		menu.get().findViewById(R.id.openButton).performClick();
		return worldScreen(menu.get());
	}

	static void clickSaveDialog(String name, int buttonId) {
		Dialog save = ShadowDialog.getLatestDialog();
		// A null name leaves the dialog's own text in place.
		if (name != null) {
			((TextView) save.findViewById(R.id.fileNameTextView)).setText(name);
		}
		save.findViewById(buttonId).performClick();
	}

	static String saveDialogName() {
		// The name the save dialog starts with: empty for a new world, the drawing's name for an
		// opened one.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fileNameTextView)).getText().toString();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the click's posted work before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newWorldSavedIsListedByMenu() {
		StartWorldActivity world = startNew();
		assertTrue(world.world.dirty);
		// Save is the only options item, at index 0.
		shadowOf(world).clickMenuItem(0);
		assertEquals("", saveDialogName());
		clickSaveDialog("house", R.id.saveButton);
		// The dialog adds .g3d to the typed name.
		assertTrue(new File(filesDir, "house.g3d").exists());
		assertFalse(world.world.dirty);
		// Saving from the menu item does not quit, since that dialog is built with false.
		assertFalse(world.isFinishing());
		menu.pause().stop().restart().resume();
		assertEquals("house", ((ListView) menu.get().findViewById(R.id.drawingListView)).getAdapter().getItem(0));
	}

	@Test
	public void openReadsDrawingBackAndQuitsAtOnceWhenClean() {
		shadowOf(startNew()).clickMenuItem(0);
		clickSaveDialog("house", R.id.saveButton);
		StartWorldActivity world = open("house");
		assertEquals("house", world.world.getName());
		shadowOf(world).clickMenuItem(0);
		assertEquals("house", saveDialogName());
		ShadowDialog.getLatestDialog().dismiss();
		// The opened drawing is not dirty, so back quits with no question.
		world.onBackPressed();
		assertTrue(world.isFinishing());
	}

	@Test
	public void cancelWritesNothing() {
		shadowOf(startNew()).clickMenuItem(0);
		clickSaveDialog("house", R.id.cancelButton);
		// setUp wrote nothing, so an empty directory shows that cancel wrote no file.
		assertEquals(0, filesDir.list().length);
	}

	@Test
	public void backOnUnsavedYesThenSaveQuits() {
		StartWorldActivity world = startNew();
		world.onBackPressed();
		// Yes opens the save dialog with true, so saving there also closes the world screen.
		answer(AlertDialog.BUTTON_POSITIVE);
		clickSaveDialog("house", R.id.saveButton);
		assertTrue(new File(filesDir, "house.g3d").exists());
		assertTrue(world.isFinishing());
	}

	@Test
	public void backOnUnsavedNoQuitsWithoutSaving() {
		StartWorldActivity world = startNew();
		world.onBackPressed();
		answer(AlertDialog.BUTTON_NEGATIVE);
		// No quits and writes nothing.
		assertTrue(world.isFinishing());
		assertEquals(0, filesDir.list().length);
	}

	/** A drawing holding a part that can't be serialized: its write fails midway. */
	static class UnwritableWorld extends BuildItWorld {
		/**
		 * Object is not Serializable, so writing this field throws.
		 */
		Object part = new Object();
	}

	@Test
	public void failedSaveKeepsOldSaveAndDoesNotQuit() {
		StartWorldActivity world = startNew();
		shadowOf(world).clickMenuItem(0);
		clickSaveDialog("house", R.id.saveButton);
		// The second save goes to the same name, and the first file must survive it.
		new SaveDialog(world, new UnwritableWorld(), true).show();
		clickSaveDialog("house", R.id.saveButton);
		assertFalse(world.isFinishing());
		// The old file still reads back as house, and the failed save left the world screen open.
		assertEquals("house", open("house").world.getName());
	}

	@Test
	public void fileUriStartOpensDrawing() {
		shadowOf(startNew()).clickMenuItem(0);
		clickSaveDialog("garden", R.id.saveButton);
		// A file URI has a scheme, so readWorld opens it through the content resolver and not by
		// name in the files directory.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(filesDir, "garden.g3d")));
		MainMenuActivity linked = Robolectric.buildActivity(MainMenuActivity.class, view).setup().get();
		assertEquals("garden", worldScreen(linked).world.getName());
	}

	@Test
	public void unreadableDrawingClosesWorldScreen() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(filesDir, "broken.g3d"));
		// These bytes lack the serialization stream header, so reading the drawing fails in
		// onCreate.
		out.write("not a drawing".getBytes());
		out.close();
		StartWorldActivity world = open("broken");
		assertTrue(world.isFinishing());
		// The catch finishes the screen before the world is assigned or the view is made.
		assertNull(world.world);
	}

	@Test
	public void worldViewChoosesConfigThroughBestConfigChooser() {
		// GLSurfaceView keeps its chooser in a private field, read here by reflection.
		Object chooser = ReflectionHelpers.getField(startNew().worldView, "mEGLConfigChooser");
		assertTrue(chooser instanceof BestConfigChooser);
	}
}
