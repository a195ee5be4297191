/*
 * List adapter for equalizer presets that inflates each row from one of two layouts, depending on
 * whether the preset is custom. Custom rows also get a band preview scaled between the min and max
 * band levels. When a fragment callback is present, custom rows also get a delete icon that opens
 * the rename and delete options. A new view is inflated on every getView call.
 */
package app.ui5;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.FilePreset;
import app.callbacks.Preset;
import app.callbacks.PresetCallback;
import app.library.TypefaceLoader;

import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.util.view.EQPresetView;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

public final class PresetListAdapter extends BaseAdapter {
	/**
	 * Band level bounds used to scale the preview curve of custom presets.
	 */
	public final short maxValue;
	public final short minValue;
	public List presets;
	public final PresetCallback fragment;
	public final Typeface typeface;
	public final LayoutInflater inflater;


	public PresetListAdapter(List presets, FragmentActivity activity, EqualizerFragment fragment, short maxBandLevel, short minBandLevel){
		this.presets = presets;
		this.fragment = fragment;
		this.typeface = TypefaceLoader.getRegularTypeface(activity);
		this.inflater = LayoutInflater.from(activity);
		this.maxValue = maxBandLevel;
		this.minValue = minBandLevel;
	}

	@Override
	public final int getCount() {
		return this.presets.size(); 
	}

	@Override
	public final Object getItem(int position) {
		return (Preset) this.presets.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {	
    	try {
    		Preset preset = (Preset)this.presets.get(position);
    		// Custom presets are cast to FilePreset, whose bands feed the preview.
    		boolean custom = preset.isCustom();
    		View v = this.inflater.inflate(custom ? R.layout.listitem_eqpreset_file : R.layout.listitem_eqpreset, null, false);
    		
    		TextView presetText = (TextView) v.findViewById(R.id.tv_singlesong_title);
    		presetText.setTypeface(typeface);
    		presetText.setText(preset.getTitle());
    		
    		if(custom) {
    			// is custom.. else it's fixed
    			ImageView deletePreset = (ImageView) v.findViewById(R.id.img_preset_delete);
    			if(this.fragment != null) {
    				deletePreset.setImageDrawable(null);
    				deletePreset.setOnClickListener(new PresetOptionsClickListener(this, v, preset, position));
    				// setAlpha(int) takes 0 to 255, so 155 leaves the icon partly transparent.
    				deletePreset.setAlpha(155);
    			}
    			
    			EQPresetView previewView = (EQPresetView) v.findViewById(R.id.eq_presetview);
    			
    			previewView.setMax(this.maxValue);
    			previewView.setMin(this.minValue);
    			previewView.setPoints(((FilePreset) preset).bands);
    		}
    		
    		return v;
    	}
    	catch(IndexOutOfBoundsException indexExc) {
    		BPUtils.reportError(indexExc);
    		LayoutInflater inflater = this.inflater;
    		View v = inflater.inflate(R.layout.listitem_eqpreset, null, false);
    		return v;
    	}
    }
}
