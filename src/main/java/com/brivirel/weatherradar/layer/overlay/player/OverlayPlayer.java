/*
 * Animates RadarLayer frames with a play/pause button and a seek bar. setup wires the controls,
 * setLayer supplies the layer, and onFramesLoaded sizes the bar and jumps to the last frame.
 * Playing is a 500 ms main-thread ticker that advances the seek bar, and the bar's listener shows
 * a frame whenever its progress changes, by tick or by drag. pause remembers whether it was
 * playing, so resume can restart it.
 */
package com.brivirel.weatherradar.layer.overlay.player;

import android.widget.*;
import com.brivirel.weatherradar.layer.overlay.*;
import com.brivirel.weatherradar.view.*;
import com.weatherlive.radar.pro.android.R;
import io.reactivex.*;
import io.reactivex.android.schedulers.*;
import io.reactivex.disposables.*;
import java.util.concurrent.*;
import javax.inject.*;

public class OverlayPlayer {
    private final CompositeDisposable playing = new CompositeDisposable();
    private ImageButton mediaBtn;
    private MapSeekBar seekBar;
    private RadarLayer layer;
    private boolean wasPlaying;
    @Inject public OverlayPlayer() {}
    public void setup(ImageButton mediaBtn, MapSeekBar seekBar) {
        this.mediaBtn = mediaBtn;
        this.seekBar = seekBar;
        mediaBtn.setOnClickListener(v -> { if (isPlaying()) stop(); else play(); });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) { if (layer != null) layer.showFrame(progress); }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });
    }
    public void setLayer(RadarLayer layer) { this.layer = layer; }
    /**
     * With 6 frames the bar spans 0 to 5 and starts on frame 5.
     */
    public void onFramesLoaded() { seekBar.setMax(layer.getFrameCount() - 1); show(layer.getFrameCount() - 1); }
    public void resume() { if (wasPlaying) play(); }
    /**
     * Records the playing state before stop clears it, so resume restarts only a player that was
     * running.
     */
    public void pause() { wasPlaying = isPlaying(); stop(); }
    public void destroy() { stop(); }
    /**
     * Whether it is playing depends only on the disposable set that holds the ticker, which stop
     * clears; no separate flag is kept.
     */
    public boolean isPlaying() { return playing.size() > 0; }
    private void play() {
        // Each tick moves one frame forward and wraps round. With 6 frames at progress 5, the next
        // index is (5+1)%6 = 0.
        playing.add(Observable.interval(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(t -> { if (layer != null && layer.getFrameCount() > 0) show((seekBar.getProgress() + 1) % layer.getFrameCount()); }));
        mediaBtn.setImageResource(R.drawable.ic_pause);
    }
    private void stop() { playing.clear(); mediaBtn.setImageResource(R.drawable.ic_play); }
    /**
     * When the progress changes, setting it also fires the seek bar listener, which shows the same
     * frame again through the layer.
     */
    private void show(int index) { seekBar.setProgress(index); layer.showFrame(index); }
}
