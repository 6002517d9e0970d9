package com.lorvevex.videoeditor.videomaker.model;

/**
 * A sticker to place: mAsset is a path inside the assets, or an absolute file path when
 * isFromExternal is set. A path ending in .gif is loaded as an animated sticker.
 */
public class Sticker {
    public String mAsset;
    /**
     * When set, mAsset is opened as a file path, as GifUtils.loadGif does with fromExternal.
     */
    public boolean isFromExternal;
}
