package listener;

import com.lfj.common.view.seekbar.SeekBar;

/** Changes of a com.lfj SeekBar: progress (fromUser false when set by code) and drag start/stop. */
public interface SeekBarListener {
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);
}
