package com.quanovan.app.tagnspotlocation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Data comes in through the constructor, which is what the lint suppression allows. The
 * constructor also keeps a copy of the results in the fragment arguments, so a dialog that the
 * framework recreates through the no-arg constructor shows them again.
 */
@SuppressLint("ValidFragment")
public class SearchResultInfoDialog extends DialogFragment {
	private List<ResultDetails> mSource;
	private LruCache<String, Bitmap> mLRUMemoryCache;

	public SearchResultInfoDialog() {
	}

	public SearchResultInfoDialog(Context context, List<ResultDetails> resultDetailsList, LruCache<String, Bitmap> mCache) {
		mSource = resultDetailsList;
		mLRUMemoryCache = mCache;
		Bundle args = new Bundle();
		args.putSerializable("results", new ArrayList<ResultDetails>(resultDetailsList));
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mSource == null) {
			// Recreated by the framework: the results come from the arguments, the icons from the
			// activity's cache.
			mSource = (List<ResultDetails>) getArguments().getSerializable("results");
			mLRUMemoryCache = ((TagTheSpotActivity) getActivity()).mLRUMemoryCache;
		}
		ListView mListView = new ListView(getActivity());
		mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mListView.setAdapter(new ResultListAdapter(getActivity(), mSource));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mSource directly, and the adapter shows that same list in
				// the same order.
				ResultDetails selectedItem = mSource.get(position);
				((TagTheSpotActivity) getActivity()).onSearchListItemSelected(selectedItem);
				SearchResultInfoDialog.this.dismiss();
			}
		});

		// The title shows the count, so 3 results gives "(3) result(s) found". "Ok" only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("(" + mSource.size() + ") result(s) found").setView(mListView)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		return builder.create();
	}

	private class ResultListAdapter extends ArrayAdapter<ResultDetails> {

		private LayoutInflater mInflater;

		public ResultListAdapter(Context context, List<ResultDetails> mSource) {
			super(context, R.layout.result_info_list_item, mSource);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reads from the outer mSource, which is the same list handed to the adapter.
			ResultDetails resultDetailsItem = mSource.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.result_info_list_item, null);
			}

			ImageView markerIcon = (ImageView) convertView.findViewById(R.id.markericon_iv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			TextView addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			TextView ratingTv = (TextView) convertView.findViewById(R.id.rating_tv);

			String nameStr = "<b>Name: </b>" + resultDetailsItem.name;
			String addressStr = "<b>Address: </b>" + resultDetailsItem.address;
			// Field values go straight into HTML, so any markup inside them is rendered by
			// Html.fromHtml.
			String ratingStr = "<b>Rating:</b> <font color='blue'>" + resultDetailsItem.rating + "</font>";

			nameTv.setText(Html.fromHtml(nameStr));
			addressTv.setText(Html.fromHtml(addressStr));
			ratingTv.setText(Html.fromHtml(ratingStr));

			// Icons come only from the shared memory cache and nothing is fetched here. On a cache
			// miss, or with no iconUrl, the row shows the default icon, also when it is recycled.
			markerIcon.setImageResource(R.drawable.default_icon);
			if (null != resultDetailsItem.iconUrl) {
				Bitmap bitmap = mLRUMemoryCache.get(resultDetailsItem.iconUrl);
				if (bitmap != null) {
					markerIcon.setImageBitmap(bitmap);
				} 
			}
			return convertView;
		}
	}
}
