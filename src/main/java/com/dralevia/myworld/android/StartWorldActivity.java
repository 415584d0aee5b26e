package com.dralevia.myworld.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dralevia.buildit2.BuildItWorld;
import com.dralevia.buildit2.SaveDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * The world screen: starts the world that the main menu set on the client model, new from its
 * class name or old from its file or URI, and shows it in an OpenGL ES 2 view.
 */
public class StartWorldActivity extends GallantActivity {

	AndroidClientModel clientModel = AndroidClientModel.getClientModel();
	BuildItWorld world;
	GLSurfaceView worldView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (clientModel.alwaysStartAsNew) {
				world = (BuildItWorld) Class.forName(clientModel.worldName).newInstance();
			} else {
				world = readWorld(clientModel.worldName);
			}
		} catch (Exception e) {
			// A drawing that can't be read is not shown; the menu shows again.
			e.printStackTrace();
			finish();
			return;
		}
		clientModel.worldActivity = this;

		worldView = new GLSurfaceView(this);
		worldView.setEGLContextClientVersion(2);
		worldView.setEGLConfigChooser(new BestConfigChooser(8, 0, 16, 0, 1));
		worldView.setRenderer(new WorldRenderer());
		setContentView(worldView);
	}

	/**
	 * Reads a serialized world from a file in the files directory, or through the content
	 * resolver when the name is a URI.
	 */
	private BuildItWorld readWorld(String name) throws Exception {
		InputStream inputStream;
		Uri uri = Uri.parse(name);
		if (uri.getScheme() != null) {
			inputStream = getContentResolver().openInputStream(uri);
		} else {
			inputStream = new FileInputStream(new File(getFilesDir(), name));
		}
		ObjectInputStream worldObjectStream = new ObjectInputStream(new BufferedInputStream(inputStream, 0x10000));
		try {
			return (BuildItWorld) worldObjectStream.readObject();
		} finally {
			worldObjectStream.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (worldView != null) {
			worldView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (worldView != null) {
			worldView.onResume();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Save");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new SaveDialog(this, world, false).show();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (!world.dirty) {
			clientModel.disconnect();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Save drawing before quitting?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The dialog quits the world once it has saved.
				new SaveDialog(StartWorldActivity.this, world, true).show();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				clientModel.disconnect();
			}
		});
		builder.create().show();
	}
}
