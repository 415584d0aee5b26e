package com.dralevia.buildit2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevia.myworld.android.AndroidClientModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Dialog that asks for a name and serializes the world to "<name>.g3d" in the private files
 * directory, the same place the main menu lists.
 */
public class SaveDialog extends Dialog {

	AndroidClientModel clientModel = AndroidClientModel.getClientModel();
	Activity context;
	BuildItWorld world;
	boolean quitAfterSave;

	public SaveDialog(Activity context, final BuildItWorld world, final boolean quitAfterSave) {
		super(context);
		this.context = context;
		this.world = world;
		this.quitAfterSave = quitAfterSave;

		setContentView(R.layout.save_dialog);
		setTitle("Save");

		Button saveButton = (Button) findViewById(R.id.saveButton);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		final TextView fileNameTextView = (TextView) findViewById(R.id.fileNameTextView);
		
		fileNameTextView.setText(world.getName());

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveDialog.this.dismiss();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = fileNameTextView.getText().toString();
				try {
					// The name is set before writing, so the saved object carries the name it is
					// filed under.
					world.setName(name);
					
					// create file: written beside the old save, which is replaced only once the
					// write has succeeded, so a failed write leaves the old save whole
					File file = new File(getContext().getFilesDir(), name+".g3d");
					File newFile = new File(getContext().getFilesDir(), name+".saving");
					OutputStream worldOutputStream = new BufferedOutputStream(new FileOutputStream(newFile), 0x10000);
					ObjectOutputStream worldObjectStream = new ObjectOutputStream(worldOutputStream);
					try {
						worldObjectStream.writeObject(world);
					} finally {
						worldObjectStream.close();
					}
					// The rename replaces the old save in one step.
					if (!newFile.renameTo(file)) {
						throw new IOException("Could not rename " + newFile);
					}
					SaveDialog.this.dismiss();
					// This is reached only after the write succeeds. On an exception, the dialog
					// stays open, the dirty flag is unchanged and the failure is shown.
					world.dirty = false;
					if (quitAfterSave) {
						// Quitting happens only after a successful save.
						AndroidClientModel.getClientModel().disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Could not save " + name, Toast.LENGTH_LONG).show();
				}
			}
		});

	}
}
