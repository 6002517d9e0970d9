/*
 * A shared listener that does nothing: its single instance ignores onMusicSelected, for callers
 * that must pass an OnlineMusicListener but need no reaction.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import com.lorvevex.videoeditor.videomaker.dialog.OnlineMusicDialog;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;

public final class DefaultPanelCallback implements OnlineMusicDialog.OnlineMusicListener {
    public static final DefaultPanelCallback INSTANCE = new DefaultPanelCallback();

    private DefaultPanelCallback() {}

    @Override
    public void onMusicSelected(MusicModel music) {
    }
}
