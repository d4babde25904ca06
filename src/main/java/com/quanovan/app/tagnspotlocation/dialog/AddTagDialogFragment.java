/*
 * Builds the add/edit dialog from a layout with two text fields, filled from the fragment
 * arguments when newInstance was given a name and description. The Save listener passes the
 * fields' current text to the host activity, which must be a TagTheSpotActivity for the cast to
 * succeed. Empty fields arrive as empty strings.
 */
package com.quanovan.app.tagnspotlocation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quanovan.app.tagnspotlocation.R;
import com.quanovan.app.tagnspotlocation.TagTheSpotActivity;

/**
 * Asks for a tag's name and description. Save hands both to TagTheSpotActivity.onTagSaveClick;
 * Cancel only closes the dialog.
 */
public class AddTagDialogFragment extends DialogFragment {

	private static final String ARG_TAG_NAME = "tagName";
	private static final String ARG_TAG_DESC = "tagDesc";

	public static AddTagDialogFragment newInstance() {
		// No arguments are set, so onCreateDialog leaves both fields empty.
		return new AddTagDialogFragment();
	}

	/**
	 * The fields start with the given name and description, for editing a saved tag.
	 */
	public static AddTagDialogFragment newInstance(String tagName, String tagDesc) {
		AddTagDialogFragment fragment = new AddTagDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TAG_NAME, tagName);
		args.putString(ARG_TAG_DESC, tagDesc);
		// Arguments are kept by the fragment framework, so a dialog recreated after rotation is
		// filled again.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Null parent: the AlertDialog supplies the container for the view.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_tag_dialog_layout, null);
		final EditText tagNameEt = (EditText) view.findViewById(R.id.tagname_et);
		final EditText tagDescEt = (EditText) view.findViewById(R.id.tagdesc_et);
		// A null name or description in the arguments leaves that field blank.
		if (getArguments() != null) {
			tagNameEt.setText(getArguments().getString(ARG_TAG_NAME));
			tagDescEt.setText(getArguments().getString(ARG_TAG_DESC));
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle("Tag the Place")
				.setView(view)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((TagTheSpotActivity) getActivity()).onTagSaveClick(tagNameEt.getText().toString(), tagDescEt.getText().toString());
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}
}
