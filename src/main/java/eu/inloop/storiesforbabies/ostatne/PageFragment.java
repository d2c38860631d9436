/*
 * Builds one story page from the PageDefinition passed in the arguments under "definition". It
 * inflates the page's own layout, sets the image unless it is -1, and fills the text view. When a
 * sound is given, it loads the sound into the activity's static sound pool and plays it on each
 * tap on the image. The sound is unloaded from that pool when the view goes.
 */
package eu.inloop.storiesforbabies.ostatne;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.inloop.storiesforbabies.R;
import eu.inloop.storiesforbabies.aktivity.StoryFragmentActivity;

/**
 * Fragment jednej strany: ukaze obrazok a text z argumentu "definition" a po tuknuti na obrazok
 * prehra jeho zvuk.
 */
public class PageFragment extends Fragment {

	/**
	 * Pool id returned by load, shared by the click listener and onDestroyView so both refer to
	 * the same sample.
	 */
	private int soundId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PageDefinition definition = (PageDefinition) getArguments().getSerializable("definition");
		View view = inflater.inflate(definition.layout, container, false);

		ImageView obrazok = (ImageView) view.findViewById(R.id.obrazok);
		if (definition.image != -1) {
			obrazok.setImageResource(definition.image);
		}
		if (definition.sound != -1) {
			soundId = StoryFragmentActivity.sndPool.load(getActivity(), definition.sound, 1);
			obrazok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Left and right volume 1, priority 0, loop 0 so the sound plays once, rate 1
					// for normal speed.
					StoryFragmentActivity.sndPool.play(soundId, 1, 1, 0, 0, 1);
				}
			});
		}
		((TextView) view.findViewById(R.id.popis)).setText(definition.text);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		StoryFragmentActivity.sndPool.unload(soundId);
	}
}
