/*
 * Shows the menu of saved drawings: it lists every file in the app's private files directory whose
 * name contains ".g3d", lets the user highlight one row, and then opens, shares or deletes that
 * drawing, or starts a new one. The highlighted row's name is kept in selectedItem, which the
 * open, share and delete handlers read, and each of them does nothing while it is null. A world is
 * started by writing the world name and the start-as-new or start-as-old flags into the shared
 * client model and then launching StartWorldActivity. onStart refreshes the list and also opens a
 * world passed in as the launching intent's data.
 */
package com.dralevia.buildit2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dralevia.myworld.android.AndroidClientModel;
import com.dralevia.myworld.android.GallantActivity;
import com.dralevia.myworld.android.HelpActivity;
import com.dralevia.myworld.android.SettingsActivity;
import com.dralevia.myworld.android.StartWorldActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainMenuActivity extends GallantActivity {

	/**
	 * Shared client model. The handlers below set the world name and start flags on it just before
	 * they launch StartWorldActivity.
	 */
	AndroidClientModel clientModel = AndroidClientModel.getClientModel();
	ListView drawingListView;
	ArrayAdapter<String> adapter;
	/**
	 * Name of the highlighted drawing without its ".g3d" suffix, or null when nothing is selected.
	 * The list click listener sets it, and a confirmed delete clears it.
	 */
	String selectedItem;
	Button newButton;
	Button openButton;
	Button shareButton;
	Button deleteButton;
	Button settingsButton;
	Button helpButton;
	Button quitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buildit_menu);

		// Runs first in onCreate, before any view or handler touches the model.
		clientModel.loadPreferences(this);

		newButton = (Button) findViewById(R.id.newButton);
		openButton = (Button) findViewById(R.id.openButton);
		shareButton = (Button) findViewById(R.id.shareButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
		settingsButton = (Button) findViewById(R.id.settingsButton);
		helpButton = (Button) findViewById(R.id.helpButton);
		quitButton = (Button) findViewById(R.id.quitButton);
		drawingListView = (ListView) findViewById(R.id.drawingListView);
		// Single choice mode makes isItemChecked report only the last clicked row, and getView
		// uses that to pick the highlight.
		drawingListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Typeface typeface = clientModel.getTypeface(this);
		// When no typeface is returned, the buttons keep the layout's default font.
		if (typeface != null) {
			newButton.setTypeface(typeface);
			openButton.setTypeface(typeface);
			shareButton.setTypeface(typeface);
			deleteButton.setTypeface(typeface);
			settingsButton.setTypeface(typeface);
			helpButton.setTypeface(typeface);
			quitButton.setTypeface(typeface);
		}

		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new drawing starts from the world class name rather than a file. The new flag
				// is set and the old flag cleared, so the two never hold together.
				clientModel.setWorldName("com.dralevia.buildit2.BuildItWorld");
				clientModel.setAlwaysStartAsNew(true);
				clientModel.setAlwaysStartAsOld(false);
				Intent intent = new Intent(MainMenuActivity.this, StartWorldActivity.class);
				MainMenuActivity.this.startActivity(intent);
			}
		});

		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItem != null) {
					// Adds back the suffix that updateDrawingList stripped, so a row "house" opens
					// the world named "house.g3d".
					clientModel.setWorldName(selectedItem+".g3d");
					clientModel.setAlwaysStartAsNew(false);
					clientModel.setAlwaysStartAsOld(true);
					Intent intent = new Intent(MainMenuActivity.this, StartWorldActivity.class);
					MainMenuActivity.this.startActivity(intent);
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (selectedItem != null) {
						File file = new File(clientModel.getContext().getFilesDir(), selectedItem + ".g3d");
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("application/vnd.dralevia.g3d");
						// The private file is copied to external storage first, and the intent
						// carries a file URI to that copy, not to the private original.
						File cacheFile = createCachedCopy(file);
						Uri uri = Uri.fromFile(cacheFile);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.putExtra(Intent.EXTRA_SUBJECT, selectedItem + ".g3d");
						// The two branches differ only in the message text, chosen by a platform
						// flag from the client model.
						if (clientModel.isAmazon()) {
							intent.putExtra(Intent.EXTRA_TEXT, "Sharing a 3D world with you.  It can be viewed using Build It!");
						} else {
							intent.putExtra(Intent.EXTRA_TEXT, "Sharing a 3D world with you.  It can be viewed using Build It!   http://play.google.com/store/apps/details?id=com.dralevia.buildit2");
						}
						startActivity(intent);
					}
				} catch (IOException e) {
					// A failed copy is rethrown unchecked, since onClick cannot declare
					// IOException.
					throw new RuntimeException(e);
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItem != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this);
					builder.setMessage("Delete drawing " + selectedItem + "?");
					builder.setCancelable(false);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// selectedItem is read when Yes is pressed, not when the dialog was
							// built. It is cleared only after the list has been rebuilt.
							File file = new File(clientModel.getContext().getFilesDir(), selectedItem + ".g3d");
							file.delete();
							updateDrawingList();
							selectedItem = null;
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMenuActivity.this, SettingsActivity.class);
				MainMenuActivity.this.startActivity(intent);
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMenuActivity.this, HelpActivity.class);
				MainMenuActivity.this.startActivity(intent);
			}
		});

		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Rows take their text from the name view in the item layout. getView recolors each row on
		// every bind, because a recycled view would otherwise keep its previous background.
		adapter = new ArrayAdapter<String>(this, R.layout.drawing_list_item, R.id.name) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				if (drawingListView.isItemChecked(position)) {
					// Checked rows get opaque light blue. 0xffffff has a zero alpha byte, so
					// unchecked rows are drawn transparent.
					v.setBackgroundColor(0xff80c0ff);
				} else {
					v.setBackgroundColor(0xffffff);
				}
				return v;
			}
		};
		drawingListView.setAdapter(adapter);

		drawingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedItem = adapter.getItem(position);
				// Sends every visible row through getView again, so the highlight moves to the new
				// choice.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		clientModel.playSong(R.raw.buildit_song);
		// Rebuilt on every start, so drawings saved or deleted in other screens show up when the
		// user returns here.
		updateDrawingList();

		if (getIntent().getData() != null) {
			System.out.println(getIntent().getData());
			// The whole URI string becomes the world name, not just a bare file name.
			clientModel.setWorldName(getIntent().getData().toString());
			clientModel.setAlwaysStartAsNew(false);
			clientModel.setAlwaysStartAsOld(true);
			Intent intent = new Intent(this, StartWorldActivity.class);
			// Clearing the data before the launch means the next onStart, when the user comes
			// back, does not open the same world again.
			getIntent().setData(null);
			this.startActivity(intent);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses the song that onStart plays, so music runs only while this screen is visible.
		clientModel.pauseSong();
	}

	private void updateDrawingList() {
		// Rebuilds from disk each time, keeping each name up to its first ".g3d". So "house.g3d"
		// shows as "house", "old.g3d.bak" as "old", and a file such as "name.saving" is skipped.
		adapter.clear();
		File filesDir = getFilesDir();
		File[] files = filesDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			String filename = files[i].getName();
			int g3dpos = filename.indexOf(".g3d");
			if (g3dpos >= 0) {
				adapter.add(filename.substring(0, g3dpos));
			}
		}
	}

	private File createCachedCopy(File file) throws IOException {
		// copy the private file to external storage so it can be shared
		File cacheDir = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.dralevia.buildit");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		File cacheFile = new File(cacheDir, file.getName());
		// A copy left from an earlier share of the same name is removed before the new one is
		// written.
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		// The whole file is read into one buffer sized by its length, so it is held in memory at
		// once.
		byte[] data = new byte[(int) file.length()];
		FileInputStream fileInputStream = new FileInputStream(file);
		fileInputStream.read(data);
		fileInputStream.close();
		FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
		try {
			fileOutputStream.write(data);
		} finally {
			fileOutputStream.close();
		}
		return cacheFile;
	}

}
