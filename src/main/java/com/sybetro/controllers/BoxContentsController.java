/*
 * Shows one stored box and lets the user change it. onResume calls showBox, which rereads the
 * box's items and photos and rebuilds the list and the photo strip. Every change (an edit, an item
 * added by voice or typing, a photo taken, an item or photo removed) saves through DAO and then
 * calls showBox again. Removals go through confirm, whose Yes button runs the change and then
 * refreshes. Speech and camera results come back through onActivityResult, told apart by the two
 * request codes; a photo's file is chosen before the camera starts and kept in pendingPhoto until
 * its result arrives.
 */
package com.sybetro.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sybetro.R;
import com.sybetro.adapters.BoxItemAdapter;
import com.sybetro.dao.Box;
import com.sybetro.dao.BoxItem;
import com.sybetro.dao.BoxPhoto;
import com.sybetro.dao.DAO;
import com.sybetro.util.CallbackWithResult;
import com.sybetro.util.MarshMallowPermission;
import com.sybetro.util.PhotoProvider;
import com.sybetro.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one box, named by the extra "UUID": its label, location, items and photos.
 */
public class BoxContentsController extends BaseController {

	/**
	 * Request codes that onActivityResult uses to tell a speech result from a camera result; the
	 * two must differ.
	 */
	private static final int REQ_CODE_SPEECH_INPUT = 100;
	private static final int REQ_CODE_PHOTO = 200;

	private Box box;
	private List<BoxItem> items;
	/**
	 * The file the camera was asked to write; set in addPhoto, then read and cleared when the
	 * camera result arrives.
	 */
	private File pendingPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_contents);
		// The box is looked up once; edits change this same object and save it with DAO.upsert.
		box = DAO.getBox(getIntent().getStringExtra("UUID"));

		((ListView) findViewById(R.id.items)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
				// The name is read now, from the list showBox last built, so the confirm callback
				// removes what was pressed even if items is replaced later.
				final String name = items.get(position).name;
				confirm("Remove \"" + name + "\" from this box?", new Runnable() {
					@Override
					public void run() {
						// Every item of this box with that name is deleted, so duplicates of one
						// name go together.
						for (BoxItem item : DAO.findBoxItemsByItemName(box.boxId, name)) {
							item.delete();
						}
					}
				});
				// Returning true consumes the long press, so no ordinary click follows.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing in onResume also picks up changes made while another screen was open, and it
		// fills items before any long press can read it.
		showBox();
	}

	private void showBox() {
		((TextView) findViewById(R.id.boxLabel)).setText(box.label != null && !box.label.isEmpty() ? box.label : "Unlabeled");
		((TextView) findViewById(R.id.boxLocation)).setText(box.location);
		// items is kept in a field because the long-click listener looks names up by list
		// position.
		items = DAO.getBoxItems(box.boxId);
		((ListView) findViewById(R.id.items)).setAdapter(new BoxItemAdapter(this, items));

		LinearLayout photosView = findViewById(R.id.photos);
		// Old thumbnails are cleared first, or each refresh would append a second copy of every
		// photo.
		photosView.removeAllViews();
		List<BoxPhoto> photos = DAO.getBoxPhotos(box.boxId);
		for (int i = 0; i < photos.size(); i++) {
			// A final copy of the loop index for the listener; it is the photo's position in the
			// list DAO returned, which is what DAO.deletePicture is given.
			final int index = i;
			ImageView image = new ImageView(this);
			image.setImageBitmap(BitmapFactory.decodeFile(photos.get(i).thumbnailPath));
			// Each thumbnail is a quarter of getScreenWidth() wide, e.g. 270 pixels when that
			// returns 1080, and as tall as the strip.
			image.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / 4, LinearLayout.LayoutParams.MATCH_PARENT));
			image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deletePhoto(index);
					return true;
				}
			});
			photosView.addView(image);
		}
	}

	private void deletePhoto(final int index) {
		confirm("Delete this photo?", new Runnable() {
			@Override
			public void run() {
				DAO.deletePicture(box.boxId, index);
			}
		});
	}

	/**
	 * Asks "No" or "Yes"; Yes runs the change and shows the box again.
	 */
	private void confirm(String msg, final Runnable change) {
		Util.sweetAlertWarn(this, msg, "No", "Yes", new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismissWithAnimation();
			}
		}, new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismissWithAnimation();
				// The change runs before showBox, so the refreshed screen reads the updated data.
				change.run();
				showBox();
			}
		});
	}

	public void editLabel(View v) {
		edit(v, "Label of this box", true);
	}

	public void editLocation(View v) {
		edit(v, "Where is this box?", false);
	}

	/**
	 * Edits the label or the location; empty text is not saved.
	 */
	private void edit(View v, String prompt, final boolean label) {
		Util.startTextPrompt(v, prompt, label ? box.label : box.location, "Save", new CallbackWithResult() {
			@Override
			public void method(Object result) {
				// The text is trimmed, so "  Attic " is saved as "Attic" and a blank answer leaves
				// the box unchanged.
				String text = result.toString().trim();
				if (text.length() > 0) {
					if (label) {
						box.label = text;
					} else {
						box.location = text;
					}
					DAO.upsert(box);
					showBox();
				}
			}
		});
	}

	public void addItem(View v) {
		// In text-only mode the name is typed; otherwise the system speech recognizer is asked,
		// and its answer arrives in onActivityResult.
		if (Util.settings.textOnlyMode) {
			Util.startTextPrompt(v, "What are you packing?", "", "Add", new CallbackWithResult() {
				@Override
				public void method(Object result) {
					saveItem(result.toString());
				}
			});
		} else {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "What are you packing?");
			try {
				startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
			} catch (ActivityNotFoundException e) {
				// No app handles the speech intent on this device, so nothing is started.
				Util.showToast(this, "Speech is not supported here; tap the voice icon to type.");
			}
		}
	}

	private void saveItem(String name) {
		// The name is trimmed before the check and before saving, so " " is dropped and " mug " is
		// stored as "mug".
		if (name.trim().length() > 0) {
			DAO.upsert(new BoxItem(name.trim(), box.boxId));
			showBox();
		}
	}

	public void addPhoto(View v) {
		// Without the camera permission, this tap only asks for it; no photo is taken until a
		// later tap after it is granted.
		if (!MarshMallowPermission.checkPermissionForCamera(this)) {
			MarshMallowPermission.requestPermissionForCamera(this);
			return;
		}
		// This folder must match the one PhotoProvider.openFile resolves names in, since the
		// camera writes through that provider.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The name joins the box id and the current time in milliseconds, so photos of one box
		// don't overwrite each other.
		pendingPhoto = new File(dir, box.boxId + "_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app gets a content URI rather than a file path, and the write-permission flag
		// added next lets it write there.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoProvider.uriFor(pendingPhoto));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQ_CODE_PHOTO);
		} catch (ActivityNotFoundException e) {
			Util.showToast(this, "No camera found.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed speech or camera activity changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQ_CODE_SPEECH_INPUT && intent != null) {
			// Only the first candidate in the recognizer's list is saved.
			ArrayList<String> heard = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (heard != null && !heard.isEmpty()) {
				saveItem(heard.get(0));
			}
		} else if (requestCode == REQ_CODE_PHOTO && pendingPhoto != null && pendingPhoto.exists()) {
			// The photo is stored only if the camera actually wrote the file; the record holds the
			// full path, a thumbnail path and the box id.
			DAO.upsert(new BoxPhoto(pendingPhoto.getPath(), thumbnail(pendingPhoto), box.boxId));
			// Clearing it keeps a repeated camera result from storing the same photo twice.
			pendingPhoto = null;
			showBox();
		}
	}

	/**
	 * Writes a small copy of the photo beside it; the photo itself serves when it can't be read.
	 */
	private String thumbnail(File photo) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding every eighth pixel each way shrinks a 4000×3000 photo to 500×375, and a 64×48
		// one to 8×6.
		options.inSampleSize = 8;
		Bitmap small = BitmapFactory.decodeFile(photo.getPath(), options);
		if (small == null) {
			return photo.getPath();
		}
		// The thumbnail sits next to the photo under the same name with "thumb_" in front.
		File thumb = new File(photo.getParent(), "thumb_" + photo.getName());
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			small.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return thumb.getPath();
		} catch (Exception e) {
			return photo.getPath();
		}
	}
}
